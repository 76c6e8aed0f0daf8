/*
 * A process-wide singleton: initialize stores the delegate, and trackImpression turns one
 * CreativeAdapter's reporting values into a JSON object. It passes that object to the delegate,
 * tagged with the first-party impression source. Impressions are dropped until initialize is
 * called.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the impressions of the SDK's own ads to the AdsDelegate as MeldelixImpressionData.
 */
public class MeldelixFirstPartyAdsImpressionTracker {
    private static final String LOG_TAG = MeldelixFirstPartyAdsImpressionTracker.class.getSimpleName();
    private static final MeldelixFirstPartyAdsImpressionTracker INSTANCE = new MeldelixFirstPartyAdsImpressionTracker();

    private AdsDelegate mAdsDelegate;

    private MeldelixFirstPartyAdsImpressionTracker() {
    }

    public static MeldelixFirstPartyAdsImpressionTracker getInstance() {
        return INSTANCE;
    }

    public void initialize(AdsDelegate adsDelegate) {
        mAdsDelegate = adsDelegate;
    }

    /**
     * Builds the impression data from the adapter's reporting getters; a missing value is left out.
     */
    public void trackImpression(CreativeAdapter creativeAdapter) {
        // No delegate yet: no impression data is built.
        if (mAdsDelegate == null) {
            return;
        }
        JSONObject impression = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a getter that returns null
            // leaves its field out.
            impression.put("networkType", creativeAdapter.getNetworkType());
            impression.put("networkName", creativeAdapter.getNetworkName());
            impression.put("adUnitFormat", creativeAdapter.getAdUnitFormat());
            impression.put("revenue", creativeAdapter.getRevenue());
            impression.put("precision", creativeAdapter.getPrecision());
            impression.put("country", creativeAdapter.getCountry());
            impression.put("adGroupId", creativeAdapter.getAdGroupId());
            impression.put("adGroupName", creativeAdapter.getAdGroupName());
        } catch (JSONException e) {
            // A JSONException stops the filling at the failing field; the fields put before it are
            // still delivered.
            AdLog.e(LOG_TAG, "Could not build the impression data", e);
        }
        mAdsDelegate.onImpression(MeldelixImpressionData.create(impression, MeldelixImpressionData.IMPRESSION_SOURCE_MELDELIX));
    }
}
