/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads;

/**
 * Receives the events of a banner view.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
