/*
 * Runs one Amazon bid request for the ad unit and slot type given at construction. It reports
 * keywords through FetcherCallback when there is a bid, and null otherwise. Config comes from the
 * per-ad-unit map in MeldelixAdsManager, and each stage is tracked under the same request id.
 */
package com.meldelix.sdk.mobileads.amazon;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.MeldelixAdsTracker;
import com.meldelix.sdk.mobileads.config.AmazonPrebidConfigData;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks Amazon for a bid on a GAM ad unit that has Amazon prebid slot data, and turns the bid into
 * "key:value" keywords for the GAM request.
 */
public class MeldelixGAMAmazonPrebidFetcher {
    private static final String LOG_TAG = MeldelixGAMAmazonPrebidFetcher.class.getSimpleName();

    public interface FetcherCallback {
        /**
         * @param keywords the bid's keywords, or null when there is no bid.
         */
        void onResult(String keywords);
    }

    private final LineItem.AdSlotType mSlotType;
    private final String mAdUnitId;
    private final String mRequestId;

    public MeldelixGAMAmazonPrebidFetcher(LineItem.AdSlotType slotType, String adUnitId, String requestId) {
        mSlotType = slotType;
        mAdUnitId = adUnitId;
        mRequestId = requestId;
    }

    public void performPrebidAdLoad(final FetcherCallback callback) {
        Map<String, AmazonPrebidConfigData> prebidData = MeldelixAdsManager.getAmazonPrebidConfigData();
        // A missing map and a missing entry for this ad unit both mean no prebid setup.
        final AmazonPrebidConfigData configData = prebidData == null ? null : prebidData.get(mAdUnitId);
        if (configData == null) {
            // The flag is "true" here and "false" below for a sent request. The callback still
            // fires with null, so the caller does not wait.
            MeldelixAdsTracker.trackCCBLoadBids("amazon:" + mAdUnitId, mRequestId, "true");
            callback.onResult(null);
            return;
        }

        // Tracking key: app id A1, slot type Banner and ad unit u9 give "amazon:A1:Banner:u9".
        // mSlotType is concatenated through its toString.
        final String params = "amazon:" + configData.getAppId() + ":" + mSlotType + ":" + mAdUnitId;
        // Start time for the elapsed milliseconds reported on both success and failure.
        final long startTime = System.currentTimeMillis();
        MeldelixAdsTracker.trackCCBLoadBids(params, mRequestId, "false");
        DTBAdRequest request = new DTBAdRequest();
        // Width and height are read through named getters, so the constructor's argument order
        // does not matter here.
        request.setSizes(new DTBAdSize(configData.getWidth(), configData.getHeight(), configData.getAmazonId()));
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(DTBAdResponse response) {
                List<String> keywords = new ArrayList<String>();
                // A key with several values yields one keyword per value: {a:[1,2], b:[3]} gives
                // a:1, a:2, b:3, in the map's iteration order.
                for (Map.Entry<String, List<String>> param : response.getDefaultDisplayAdsRequestCustomParams().entrySet()) {
                    for (String value : param.getValue()) {
                        keywords.add(param.getKey() + ":" + value);
                    }
                }
                // An empty params map gives "" rather than null, so the callback receives an empty
                // string in that case.
                String joinedKeywords = String.join(",", keywords);
                MeldelixAdsTracker.trackCCBLoadedBids(configData.getAmazonId(), params, mRequestId,
                    System.currentTimeMillis() - startTime, joinedKeywords);
                callback.onResult(joinedKeywords);
            }

            @Override
            public void onFailure(AdError error) {
                AdLog.d(LOG_TAG, "Amazon bid failed: " + error.getMessage());
                MeldelixAdsTracker.trackCCBFailedLoadBids(params, mRequestId, System.currentTimeMillis() - startTime,
                    error.getMessage());
                callback.onResult(null);
            }
        });
    }
}
