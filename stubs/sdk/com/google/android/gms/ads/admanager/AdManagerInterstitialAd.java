/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenAd;

/**
 * A loaded interstitial; it can be shown once.
 */
public class AdManagerInterstitialAd extends FullScreenAd {
    private AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId, 15000L);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        load(adUnitId, request, callback, AdManagerInterstitialAd::new);
    }

    public void show(Activity activity) {
        show((Runnable) null);
    }
}
