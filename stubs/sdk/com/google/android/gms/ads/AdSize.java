/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads;

/**
 * Size of a banner in dp.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
