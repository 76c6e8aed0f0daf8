package com.meldelix.sdk.mobileads;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds one stand-in load request. The next full screen ad the factory creates, or one created
 * earlier that is neither loaded nor loading, is loaded for it without being asked; its load result
 * also goes to the request's delegate.
 */
public class DefaultAdStandInLoadService {
    private final Set<InterstitialAd> mCreatedAds = Collections.newSetFromMap(new WeakHashMap<InterstitialAd, Boolean>());
    private AdsDelegate mRequestDelegate;
    private boolean mRequested;

    public DefaultAdStandInLoadService(AdConfiguration configuration) {
    }

    void startStandInAdLoad(AdsDelegate delegate) {
        mRequestDelegate = delegate;
        mRequested = true;
        for (InterstitialAd ad : mCreatedAds) {
            if (!ad.isLoaded() && !ad.isLoading()) {
                load(ad);
                return;
            }
        }
    }

    void onCreatedAd(InterstitialAd ad) {
        if (mRequested) {
            load(ad);
        } else {
            mCreatedAds.add(ad);
        }
    }

    private void load(InterstitialAd ad) {
        mRequested = false;
        mCreatedAds.remove(ad);
        ad.setStandInDelegate(mRequestDelegate);
        ad.load();
    }
}
