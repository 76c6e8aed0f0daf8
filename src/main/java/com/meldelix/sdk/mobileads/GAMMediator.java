package com.meldelix.sdk.mobileads;

import com.google.android.gms.ads.MobileAds;
import com.meldelix.sdk.mobileads.mediator.Mediator;

/**
 * Mediation through Google Ad Manager: starts the Google Mobile Ads SDK.
 */
public class GAMMediator extends Mediator {
    private boolean mSdkInitialized;

    @Override
    public void initializeSdkIfNecessary() {
        if (!mSdkInitialized) {
            mSdkInitialized = true;
            MobileAds.initialize(mContext);
        }
    }
}
