/*
 * Holds the Amazon app id and the slot data array. The id is fixed, while setPrebidSlotData can
 * replace the array later.
 */
package com.meldelix.sdk.mobileads.config;

import org.json.JSONArray;

/**
 * The Amazon app id and the prebid slot data (an array of slot objects).
 */
public class AmazonPrebidContext {
    private final String mAmazonAppId;
    /**
     * This field is not final because setPrebidSlotData swaps the array. Holders of the old array
     * keep seeing the old one.
     */
    private JSONArray mPrebidSlotData;

    public AmazonPrebidContext(String amazonAppId, JSONArray prebidSlotData) {
        mAmazonAppId = amazonAppId;
        mPrebidSlotData = prebidSlotData;
    }

    public String getAmazonAppId() {
        return mAmazonAppId;
    }

    public JSONArray getPrebidSlotData() {
        return mPrebidSlotData;
    }

    public void setPrebidSlotData(JSONArray prebidSlotData) {
        mPrebidSlotData = prebidSlotData;
    }

    @Override
    public String toString() {
        return "AmazonPrebidContext{amazonAppId=" + mAmazonAppId + ", prebidSlotData=" + mPrebidSlotData + "}";
    }
}
