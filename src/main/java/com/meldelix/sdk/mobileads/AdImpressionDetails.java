/*
 * An immutable record of one displayed ad: its slot name, impression id, network type and time.
 * AdSlotController builds it on display and saves it as the last impression.
 */
package com.meldelix.sdk.mobileads;

/**
 * The details of one ad impression.
 */
public class AdImpressionDetails {
    private final String mAdSlotName;
    private final String mImpressionId;
    private final String mNetworkType;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis in
     * AdSlotController.onDisplayed.
     */
    private final long mTimestamp;

    public AdImpressionDetails(String adSlotName, String impressionId, String networkType, long timestamp) {
        mAdSlotName = adSlotName;
        mImpressionId = impressionId;
        mNetworkType = networkType;
        mTimestamp = timestamp;
    }

    public String getAdSlotName() {
        return mAdSlotName;
    }

    public String getImpressionId() {
        return mImpressionId;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
