package com.meldelix.sdk.mobileads;

import android.content.Context;

/**
 * A full screen ad shown before the application's content, loaded from a Prestitial line item.
 */
public class PrestitialAd extends InterstitialAd {
    PrestitialAd(Context context, BaseAdSlotControllerParameters parameters) {
        super(context, parameters, null);
    }
}
