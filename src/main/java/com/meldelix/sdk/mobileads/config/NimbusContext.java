package com.meldelix.sdk.mobileads.config;

/**
 * The Nimbus adapter config, as a JSON string.
 */
public class NimbusContext {
    private final String mConfigJson;

    public NimbusContext(String configJson) {
        mConfigJson = configJson;
    }

    public String toJsonString() {
        return mConfigJson;
    }

    @Override
    public String toString() {
        return "NimbusContext{config=" + mConfigJson + "}";
    }
}
