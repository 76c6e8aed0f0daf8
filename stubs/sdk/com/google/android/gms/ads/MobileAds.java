/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * SDK entry point; only records that the SDK was started.
 */
public class MobileAds {
    private static volatile boolean sInitialized;

    public static void initialize(Context context) {
        sInitialized = true;
    }

    /**
     * True once initialize has been called.
     */
    public static boolean isInitialized() {
        return sInitialized;
    }
}
