/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads;

/**
 * Receives the result of a full-screen ad load.
 */
public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
