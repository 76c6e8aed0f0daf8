/*
 * Loads and shows a Google Ad Manager rewarded ad for one line item and passes its lifecycle
 * events to a delegate. loadAd asynchronously requests the ad unit given by mContent.getVic(). On
 * success it attaches a paid-event listener that records revenue and a full-screen callback, then
 * tells the delegate the ad is loaded. showDirectAd attaches server-side verification options,
 * whose custom data is Base64 JSON of account and ad identifiers plus the surface name, and shows
 * the ad; an earned reward is reported as incentivized credit. mRewardedAd is the shared state:
 * loadAd must succeed before showDirectAd, and dismissal or a failed show clears it, so each
 * loaded ad is shown at most once.
 */
package com.meldelix.sdk.mobileads.gamintegration;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GAMRewardedCreativeAdapter extends BaseGAMCreativeAdapter {

    private static final String LOG_TAG = GAMRewardedCreativeAdapter.class.getSimpleName();

    /**
     * Set only in onAdLoaded. Null means nothing is ready to show, and in that state
     * getNetworkType and getNetworkRequestID return null.
     */
    private RewardedAd mRewardedAd;
    private AdManagerAdRequest mGAMRequest;
    /**
     * Kept from loadAd and later cast to Activity in showDirectAd, so loadAd must be given an
     * Activity for the show to work.
     */
    private Context mContext;
    /**
     * Holds the latest paid-event value. Dismissal does not clear it; destroyAd clears it only
     * while mRewardedAd is still non-null, so revenue from a dismissed ad is still returned
     * afterwards.
     */
    private AdValue mRevenueData;

    /**
     * JSON keys for the server-side verification custom data built by createCustomData.
     */
    private static final String APP_ID = "appId";
    private static final String CLIENT_ID = "clientId";
    private static final String SN_ID = "snid";
    private static final String ZID = "zid";
    private static final String AD_SLOT_NAME = "adSlotName";
    private static final String LINE_ITEM_ID = "lineItemId";
    private static final String CREATIVE_ID = "creativeId";
    private static final String IMPRESSION_ID = "impressionId";
    private static final String SURFACE_NAME = "surfaceName";

    GAMRewardedCreativeAdapter(LineItem lineItem,
                               CreativeAdapterDelegate adapterDelegate,
                               AdReportService adReportService,
                               AdConfiguration adConfiguration) {
        super(lineItem, adapterDelegate, adReportService, adConfiguration);
    }

    @Override
    public String getNetworkType() {
        // Returns null before a load succeeds and again after dismissal, a failed show or
        // destroyAd, because each clears mRewardedAd.
        if (mRewardedAd == null) {
            return null;
        }

        // The base class maps the mediation adapter class name to a network type, and
        // RWD_ADSLOT_REPORTING is appended to mark the rewarded slot.
        return super.getNetworkType(mRewardedAd.getResponseInfo().getMediationAdapterClassName()) + RWD_ADSLOT_REPORTING;
    }

    @Override
    public String getNetworkRequestID() {
        return mRewardedAd != null ? mRewardedAd.getResponseInfo().getResponseId() : null;
    }

    @Override
    public AdValue getRevenueData() {
        return mRevenueData;
    }

    @Override
    public void loadAd(Context context) {
        // With no delegate, no request is sent and no callback will ever fire.
        if (mDelegate == null) return; //early exit
        AdLog.d(LOG_TAG, "loadAd");

        mContext = context;
        mGAMRequest = createGAMRequest(null);
        // The load runs asynchronously, so the result arrives only through one of the two callback
        // methods below.
        RewardedAd.load(mContext, mContent.getVic(), mGAMRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Flattens the error into one line, e.g. "domain: D, code: 3, message: M", which
                // is passed to the delegate as the failure reason.
                String errorString = String.format(
                        Locale.getDefault(),
                        "domain: %s, code: %d, message: %s",
                        loadAdError.getDomain(),
                        loadAdError.getCode(),
                        loadAdError.getMessage()
                );

                AdLog.e(LOG_TAG, "onAdFailedToLoad, error = " + errorString);

                // The failure is logged even when the delegate has gone away; in that case the
                // stored ad is left as it is.
                if (mDelegate == null) return; //early exit

                mRewardedAd = null;
                mDelegate.onFailedToLoadAd(GAMRewardedCreativeAdapter.this, errorString);
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                AdLog.d(LOG_TAG, "onAdLoaded");

                mRewardedAd = rewardedAd;

                // Each paid event overwrites mRevenueData, so getRevenueData returns only the most
                // recent value.
                mRewardedAd.setOnPaidEventListener(adValue -> {
                    mRevenueData = adValue;
                    // The value is in micro units of the given currency, read straight from
                    // AdValue.
                    AdLog.i(LOG_TAG, String.format(Locale.getDefault(), "Paid event of value %d microcents in currency %s of precision %s%n " + "occurred for ad unit %s from ad network %s.",
                            adValue.getValueMicros(),
                            adValue.getCurrencyCode(),
                            adValue.getPrecisionType(),
                            mRewardedAd.getAdUnitId(),
                            mRewardedAd.getResponseInfo().getMediationAdapterClassName()));
                });

                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        AdLog.d(LOG_TAG,"onAdShowedFullScreenContent");

                        if (mDelegate != null) {
                            // Display is reported to the delegate here, when the SDK actually
                            // shows the content, and not when showDirectAd is called.
                            mDelegate.onDisplayedDirectAd(GAMRewardedCreativeAdapter.this);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AdLog.e(LOG_TAG, "onAdFailedToShowFullScreenContent");
                        // Set the ad reference to null so you don't show the ad a second time.
                        mRewardedAd = null;

                        if (mDelegate != null) {
                            // After a failed show mRewardedAd is already null, so a retry needs a
                            // fresh loadAd.
                            mDelegate.onFailedToDisplayDirectAd(GAMRewardedCreativeAdapter.this);
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AdLog.d(LOG_TAG, "onAdDismissedFullScreenContent");
                        // Set the ad reference to null so you don't show the ad a second time.
                        mRewardedAd = null;

                        if (mDelegate != null) {
                            // The delegate is first asked to close the creative and then told that
                            // the direct ad has closed, in that order.
                            mDelegate.onCreativeAdapterRequestClose(GAMRewardedCreativeAdapter.this);
                            mDelegate.onDirectAdClosed(GAMRewardedCreativeAdapter.this);
                        }
                    }
                });

                // The delegate is told last, after the paid listener and the content callback are
                // attached, so a show started from onLoadedAd reports revenue and display events.
                if (mDelegate != null) {
                    mDelegate.onLoadedAd(GAMRewardedCreativeAdapter.this);
                }
            }
        });
    }

    @Override
    public void destroyAd() {
        // mRevenueData is cleared only together with a still-held ad. The base class cleanup runs
        // in every case.
        if (mRewardedAd != null) {
            mRewardedAd = null;
            mRevenueData = null;
        }
        super.destroyAd();
    }

    /**
     * Rewarded ads are full-screen and are shown through showDirectAd, so no container is used.
     */
    @Override
    public void showAd(AdContainer container) {
        //No-op
    }

    @Override
    public void showDirectAd(String surfaceName) {
        String adUnitId = mContent.getVic();
        AdLog.d(LOG_TAG, "showDirectAd: adUnitId=" + adUnitId);
        // If no ad is loaded, the method only logs; the delegate is not notified.
        if (mRewardedAd != null) {
            // The options are set on every show so that the surface name of this particular show
            // goes into the verification data.
            ServerSideVerificationOptions ssvOptions = createSSVOptions(surfaceName);
            mRewardedAd.setServerSideVerificationOptions(ssvOptions);
            mRewardedAd.show((Activity) mContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (mDelegate != null) {
                        // This runs when the SDK reports the reward as earned, which can happen
                        // before the dismissal callback.
                        mDelegate.onIncentivizedAdCredit();
                    }
                }
            });
        } else {
            AdLog.d(LOG_TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    @Override
    public void cancelLoadAd() {
        //Currently no op.
    }

    @Override
    public void resetCancelFlag() {
        //Currently no op.
    }

    /**
     * The custom data is null if createCustomData failed. The user id comes from getPlayerId in
     * the base class.
     */
    private ServerSideVerificationOptions createSSVOptions(String surfaceName){
        String customData = createCustomData(surfaceName);
        String playerId = getPlayerId();
        AdLog.d(LOG_TAG, "createSSVOptions: customData=" + customData + " and playerId=" + playerId);
        return new ServerSideVerificationOptions.Builder()
                .setCustomData(customData)
                .setUserId(playerId)
                .build();
    }

    /**
     * Builds a JSON object with four account ids from the base class, four fields of mAd and the
     * surface name. It then Base64-encodes its UTF-8 bytes. Any exception, such as mAd being null,
     * is logged and the method returns null.
     */
    private String createCustomData(String surfaceName){
        try {
            JSONObject customData = new JSONObject();

            customData.put(APP_ID, getAppId());
            customData.put(CLIENT_ID, getClientId());
            customData.put(SN_ID, getSnid());
            customData.put(ZID, getZid());

            customData.put(AD_SLOT_NAME, mAd.getAdSlotName());
            customData.put(LINE_ITEM_ID, mAd.getLineItemId());
            customData.put(CREATIVE_ID, mAd.getCreativeId());
            customData.put(IMPRESSION_ID, mAd.getImpressionId());
            customData.put(SURFACE_NAME, surfaceName);

            byte[] customDataAsBytes = customData.toString()
                    .getBytes(StandardCharsets.UTF_8);
            // NO_WRAP keeps the encoded string on one line, with no newline characters inside the
            // custom data.
            return Base64.encodeToString(customDataAsBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "ZADE failed to build custom data for Rewarded Ads.",e);
        }
        return null;
    }
}
