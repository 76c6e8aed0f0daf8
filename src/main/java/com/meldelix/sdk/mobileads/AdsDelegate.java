package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

/**
 * Callbacks the application receives from the Meldelix Ads Manager. They are called on the main thread.
 */
public interface AdsDelegate {
    void sessionStartSuccessful(String source, String message);

    void onLoadedAd(String slotName);

    void onFailedToLoadAd(String slotName, String errorMessage);

    void onImpression(MeldelixImpressionData impressionData);

    /**
     * The credit stays queued until the application confirms it with MeldelixAdsManager.onProcessedCredit.
     */
    void onIncentivizedCredit(IncentivizedCredit credit);
}
