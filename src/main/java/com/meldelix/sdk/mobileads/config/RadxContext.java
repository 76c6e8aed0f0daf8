package com.meldelix.sdk.mobileads.config;

import org.json.JSONObject;

/**
 * The Radx config, given either as a JSONObject or as a JSON string, and the client id.
 */
public class RadxContext {
    private final JSONObject mConfigJson;
    private final String mConfigJsonString;
    private int mClientId;

    public RadxContext(JSONObject configJson) {
        mConfigJson = configJson;
        mConfigJsonString = null;
    }

    public RadxContext(String configJsonString) {
        mConfigJson = null;
        mConfigJsonString = configJsonString;
    }

    /**
     * The config object, or null when built from a string.
     */
    public JSONObject getConfigJson() {
        return mConfigJson;
    }

    /**
     * The config string, or null when built from an object.
     */
    public String getConfigJsonString() {
        return mConfigJsonString;
    }

    public int getClientId() {
        return mClientId;
    }

    public void setClientId(int clientId) {
        mClientId = clientId;
    }

    @Override
    public String toString() {
        return "RadxContext{configJson=" + (mConfigJson != null ? mConfigJson : mConfigJsonString)
            + ", clientId=" + mClientId + "}";
    }
}
