/* Stand-in for the Amazon Publisher Services (DTB) SDK class of this name: only the members this project calls. Bids are made locally from the request; no server is reached. */
package com.amazon.device.ads;

/**
 * An ad slot: its size and its slot uuid.
 */
public class DTBAdSize {
    private final int mWidth;
    private final int mHeight;
    private final String mSlotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        mWidth = width;
        mHeight = height;
        mSlotUUID = slotUUID;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getSlotUUID() {
        return mSlotUUID;
    }
}
