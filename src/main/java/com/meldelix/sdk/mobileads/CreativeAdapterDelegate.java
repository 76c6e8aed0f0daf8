/*
 * Carries a creative adapter's events back to the controller that owns it: load, display, click,
 * close request and rewarded credit. AdSlotController turns these events into reports and
 * AdsDelegate calls.
 */
package com.meldelix.sdk.mobileads;

import android.view.View;

/**
 * Receives the events of a creative adapter. Implemented by the ad slot controllers.
 */
public interface CreativeAdapterDelegate {
    boolean openURL(String url);

    void onCreatedView(View view, CreativeAdapter creativeAdapter);

    /**
     * AdSlotController always answers true.
     */
    boolean isCloseAllowed();

    void onClickedAd(CreativeAdapter creativeAdapter);

    void onCreativeAdapterRequestClose(CreativeAdapter creativeAdapter);

    void onLoadedAd(CreativeAdapter creativeAdapter);

    void onFailedToLoadAd(CreativeAdapter creativeAdapter, String errorMessage);

    void onDisplayedDirectAd(CreativeAdapter creativeAdapter);

    void onFailedToDisplayDirectAd(CreativeAdapter creativeAdapter);

    void onDirectAdClosed(CreativeAdapter creativeAdapter);

    void onIncentivizedAdCredit();
}
