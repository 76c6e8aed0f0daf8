/*
 * Immutable value object for one ad unit's Amazon prebid slot: its type, name, app id, Amazon slot
 * id and size. The prebid fetcher reads it to build its request.
 */
package com.meldelix.sdk.mobileads.config;

/**
 * The Amazon prebid setup of one ad unit. Note the constructor takes height before width.
 */
public class AmazonPrebidConfigData {
    private final String mAdSlotType;
    private final String mAdSlotName;
    private final String mAppId;
    private final String mAmazonId;
    private final int mHeight;
    private final int mWidth;

    /**
     * A call that passes width first still compiles, since both are int, and yields a rotated size
     * in the Amazon request.
     */
    public AmazonPrebidConfigData(String adSlotType, String adSlotName, String appId, String amazonId,
        int height, int width) {
        mAdSlotType = adSlotType;
        mAdSlotName = adSlotName;
        mAppId = appId;
        mAmazonId = amazonId;
        mHeight = height;
        mWidth = width;
    }

    public String getAdSlotType() {
        return mAdSlotType;
    }

    public String getAdSlotName() {
        return mAdSlotName;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAmazonId() {
        return mAmazonId;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }
}
