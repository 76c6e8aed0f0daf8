/*
 * Declares what the ads manager needs from a factory. It gives the shared services a life cycle of
 * start, pause, resume and destroy, and holds session-wide targeting as global context parameters.
 * It also creates each kind of ad for a named slot. The returned configuration carries the
 * services and identities shared by its ads. createInterstitialAd with several names builds one ad
 * over a chain of mediation slots.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

/**
 * Creates the ad objects and owns the services they share.
 */
public interface AdFactory {
    void start(Context context, AdsDelegate adsDelegate, ClientConfigOptions options);

    void destroy();

    void pause();

    void resume();

    boolean isPaused();

    AdConfiguration getConfiguration();

    void setAdsDelegate(AdsDelegate adsDelegate);

    void setAdEngineUrlOverride(String urlOverride);

    /**
     * In DefaultAdFactory, these values join each select-ads request after the user context's
     * parameters and before the slot's own.
     */
    void addGlobalContextParameter(String key, AdTargetingValue value);

    void removeGlobalContextParameter(String key);

    void removeAllGlobalContextParameters();

    void startStandInAdLoad(Context context, AdsDelegate delegate);

    BannerView createBannerView(Activity activityContext, String slotName, int maxWidth, int maxHeight);

    PrestitialAd createPrestitialAd(Activity activityContext, String slotName);

    InterstitialAd createInterstitialAd(Activity activityContext, String slotName);

    InterstitialAd createInterstitialAd(Activity activityContext, String... mediationSlotNames);

    RewardedAd createRewardedAd(Activity activityContext, String slotName);

    void loadCustomContent(Activity activityContext, CustomContentDelegate delegate, String slotName);

    void completeActivity(Activity activityContext, IncentivizedCredit credit, CompleteActivityListener listener);

    DefaultIncentivizedCreditQueue getIncentivizedCreditQueue();
}
