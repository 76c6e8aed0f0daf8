/*
 * Gathers string keys as static constants, and the private constructor keeps the class from being
 * instantiated, so the keys are only ever read statically. The device keys are built from one
 * shared prefix, and two of the assignment keys begin with the same text as the context prefix.
 */
package com.meldelix.sdk.mobileads.eos;

public final class EOSConstants {
    private EOSConstants() {
        //Non instantiable class.
    }

    public static final String CONTEXT_PREFIX = "zade_";

    public static final String CONTEXT_KEY = "context";
    public static final String AD_UNIT_ID_KEY = "adunitid";
    public static final String VERSION_TEXT = "version";
    public static final String DEVICE_TEXT = "device.";
    public static final String ANDROID_TEXT = "Android";
    /**
     * Each device key is the "device." prefix plus a field name, so this one is "device.os" and
     * the ones below follow the same pattern, for example "device.osVersion".
     */
    public static final String OS_TEXT = DEVICE_TEXT + "os";
    public static final String MANUFACTURER_TEXT = DEVICE_TEXT + "manufacturer";
    public static final String MODEL_TEXT = DEVICE_TEXT + "model";
    public static final String LOCALE_TEXT = DEVICE_TEXT + "locale";
    public static final String COUNTRY_TEXT = DEVICE_TEXT + "country";
    public static final String OS_VERSION_TEXT = DEVICE_TEXT + "osVersion";

    public static final String CONFIG_KEY = "config";
    public static final String MOPUB_PRE_INIT_ASSIGNMENT_KEY = "mopub_pre_init";
    public static final String MEDIATOR_ASSIGNMENT_KEY = "zade_mediator";
    public static final String AMAZON_PREBID_ASSIGNMENT_KEY = "zade_amazon";
    public static final String MEDIATOR_VARIABLE_KEY = "mediator";
    public static final String ILRD_ASSIGNMENT_KEY = "ilrd_bucket";

}
