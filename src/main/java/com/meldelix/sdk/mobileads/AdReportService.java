/*
 * Sends an ad's click, banner expand and collapse, impression and failed-load events to the ad
 * engine. Each call except the failed load names the line item it concerns.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.LineItem;

/**
 * Reports ad events to the ad engine.
 */
public interface AdReportService {
    void reportClick(LineItem ad, String url);

    void reportClickDetails(LineItem ad, String networkRequestId, String networkType, String adGroupId);

    void reportBannerExpandDetails(LineItem ad, String networkRequestId, String networkType, String adGroupId);

    void reportBannerCollapseDetails(LineItem ad, String networkRequestId, String networkType, String adGroupId);

    void reportImpression(LineItem ad, String impressionId, String networkType);

    /**
     * unfulfilledMask is computed from the select-ads result, which is still null when the memory
     * threshold stops a load.
     */
    void reportFailedLoadAd(String slotName, AdEvent.FailedLoadAdCause cause, String unfulfilledMask);
}
