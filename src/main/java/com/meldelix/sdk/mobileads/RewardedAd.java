package com.meldelix.sdk.mobileads;

import android.content.Context;

/**
 * A full screen ad that earns the player a credit, handed to AdsDelegate.onIncentivizedCredit.
 */
public class RewardedAd extends InterstitialAd {
    RewardedAd(Context context, BaseAdSlotControllerParameters parameters) {
        super(context, parameters, null);
    }
}
