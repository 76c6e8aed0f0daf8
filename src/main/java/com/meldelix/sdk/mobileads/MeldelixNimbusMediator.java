package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.Method;

public class MeldelixNimbusMediator {
    private static final String LOG_TAG = MeldelixNimbusMediator.class.getSimpleName();
    protected static final String NIMBUS_SDK_CLASS_NAME = "com.adsbynimbus.Nimbus";
    private static final String NIMBUS_SET_TEST_MODE_METHOD_NAME = "setTestMode";

    /**
     * Toggle the Nimbus Test Mode. The SDK is reached by reflection, so it may be absent.
     *
     * @param enable - Boolean to turn the Nimbus Test Mode on and off
     * @return true if the Nimbus Test Mode has been properly toggled.
     */
    public static boolean toggleNimbusTestMode(boolean enable) {
        try {
            Class<?> c = Class.forName(NIMBUS_SDK_CLASS_NAME);
            Method m = c.getDeclaredMethod(NIMBUS_SET_TEST_MODE_METHOD_NAME, boolean.class);
            m.invoke(null, enable);
            AdLog.i(LOG_TAG, "Nimbus Test Mode is " + (enable ? "enabled" : "disabled"));
            return true;
        } catch (Exception e) {
            AdLog.e(LOG_TAG, NIMBUS_SDK_CLASS_NAME + " setTestMode is unsupported. reason: " + e);
            return false;
        }
    }
}
