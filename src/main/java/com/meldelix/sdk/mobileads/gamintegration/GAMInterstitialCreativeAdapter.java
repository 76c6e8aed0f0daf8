/*
 * Wraps a Google Ad Manager interstitial as a creative adapter: when prebid is enabled, loadAd
 * hands off to a bidding controller; otherwise it loads directly with a request that has no
 * keywords. There is no view here. load() asks the library for an interstitial and, on success,
 * keeps it in mAdManagerInterstitialAd, installs a paid-event listener and full-screen callbacks,
 * then tells the delegate. showDirectAd displays the stored ad over the Context given to loadAd.
 * When the ad is dismissed or fails to show, the reference is dropped so the same ad cannot be
 * shown twice. mGAMRequest must be set before load() runs, and both internalLoadAd and
 * loadAdForBidding set it first.
 */
package com.meldelix.sdk.mobileads.gamintegration;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.amazon.MeldelixGAMAmazonPrebidFetcher;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Locale;

/**
 * Ad Adapter for ad networks using Google Ad Manager mediation
 */
public class GAMInterstitialCreativeAdapter extends BaseGAMCreativeAdapter {

    private static final String TAG = GAMInterstitialCreativeAdapter.class.getSimpleName();

    /**
     * Holds the loaded ad from a successful load until dismissal, a show failure, a failed reload
     * or destroyAd; null otherwise.
     */
    private AdManagerInterstitialAd mAdManagerInterstitialAd;
    private AdManagerAdRequest mGAMRequest;
    /**
     * Kept from loadAd; load() uses it to request the ad, and showDirectAd casts it to an Activity
     * to show the ad.
     */
    private Context mContext;
    private BiddingController mBiddingController;
    private AdValue mRevenueData;

    /**
     * @param lineItem            the line item for this ad
     * @param delegate            the ad adapter delegate
     * @param adReportService     the reporting service
     */
    GAMInterstitialCreativeAdapter(final LineItem lineItem, final CreativeAdapterDelegate delegate,
                                   AdReportService adReportService) {
        super(lineItem, delegate, adReportService);
    }

    @Override
    public String getNetworkType() {
        // Non-null only while an ad is held, so after dismissal both the network type and the
        // request id become null.
        return mAdManagerInterstitialAd != null
                ? super.getNetworkType(mAdManagerInterstitialAd.getResponseInfo().getMediationAdapterClassName()) + I12_ADSLOT_REPORTING
                : null;
    }

    @Override
    public String getNetworkRequestID() {
        return mAdManagerInterstitialAd != null ? mAdManagerInterstitialAd.getResponseInfo().getResponseId() : null;
    }

    @Override
    public AdValue getRevenueData() {
        return mRevenueData;
    }

    @Override
    public void loadAd(Context context) {
        AdLog.d(TAG, "loadAd");
        mContext = context;
        // The prebid path creates a new bidding controller on each call; the direct path loads at
        // once.
        if (MeldelixAdsManager.isAmazonPrebidEnabled()) {
            mBiddingController = new BiddingController(this);
            mBiddingController.loadBids();
        } else {
            internalLoadAd();
        }
    }

    private void internalLoadAd() {
        AdLog.d(TAG, "internalLoadAd");

        // Drops any previously held ad before a new load starts.
        initializeGAMInterstitial();

        mGAMRequest = createGAMRequest(null);
        load();
    }

    private void load() {
        // Uses the line item content's getVic value as the ad unit id and sends whatever request
        // mGAMRequest currently holds.
        AdManagerInterstitialAd.load(mContext, mContent.getVic(), mGAMRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        // The ad is stored first because the paid-event listener below and the
                        // later show call both read it through this field.
                        mAdManagerInterstitialAd = interstitialAd;
                        // Each paid event replaces the stored revenue, so only the latest value is
                        // kept.
                        mAdManagerInterstitialAd.setOnPaidEventListener(adValue -> {
                            mRevenueData = adValue;
                            AdLog.i(TAG, String.format(
                                    Locale.getDefault(),
                                    "Paid event of value %d microcents in currency %s of precision %s%n"
                                            + " occurred for ad unit %s from ad network %s.",
                                    adValue.getValueMicros(),
                                    adValue.getCurrencyCode(),
                                    adValue.getPrecisionType(),
                                    mAdManagerInterstitialAd.getAdUnitId(),
                                    mAdManagerInterstitialAd.getResponseInfo().getMediationAdapterClassName()));
                        });
                        // The full-screen callbacks turn show outcomes into delegate calls for a
                        // displayed ad, a closed ad or a failed display.
                        mAdManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                AdLog.d(TAG, "onAdDismissedFullScreenContent");
                                // Set the ad reference to null so you don't show the ad a second time.
                                mAdManagerInterstitialAd = null;
                                if (mDelegate != null) {
                                    mDelegate.onDirectAdClosed(GAMInterstitialCreativeAdapter.this);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                AdLog.e(TAG, "onAdFailedToShowFullScreenContent, error code = " + adError.getCode());
                                // Set the ad reference to null so you don't show the ad a second time.
                                mAdManagerInterstitialAd = null;

                                if (mDelegate != null) {
                                    mDelegate.onFailedToDisplayDirectAd(GAMInterstitialCreativeAdapter.this);
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                AdLog.d(TAG, "onAdShowedFullScreenContent");
                                if (mDelegate != null) {
                                    mDelegate.onDisplayedDirectAd(GAMInterstitialCreativeAdapter.this);
                                }
                            }
                        });

                        AdLog.d(TAG, "onAdLoaded");

                        if (mDelegate != null) {
                            mDelegate.onLoadedAd(GAMInterstitialCreativeAdapter.this);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Builds one string used for both the log and the delegate; for example,
                        // error code 3 yields "domain: …, code: 3, message: …".
                        String error =
                                String.format(
                                        Locale.getDefault(),
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                        AdLog.e(TAG, "onAdFailedToLoad, error = " + error);

                        // A failed load also discards any ad kept from an earlier load.
                        mAdManagerInterstitialAd = null;

                        if (mDelegate != null) {
                            mDelegate.onFailedToLoadAd(GAMInterstitialCreativeAdapter.this, error);
                        }
                    }
                });
    }

    private void initializeGAMInterstitial() {
        AdLog.d(TAG, "initializeGAMInterstitial");
        // Initialization only clears the field; no object exists until a load succeeds.
        if (mAdManagerInterstitialAd != null) {
            mAdManagerInterstitialAd = null;
        }
    }

    @Override
    public void destroyAd() {
        // Revenue is cleared only when an ad was held; the base class cleanup always runs.
        if (mAdManagerInterstitialAd != null) {
            mAdManagerInterstitialAd = null;
            mRevenueData = null;
        }
        super.destroyAd();
    }

    @Override
    public void showDirectAd(String configUrl) {
        AdLog.d(TAG, "showDirectAd");

        if (mAdManagerInterstitialAd != null) {
            // Requires the Context given to loadAd to be an Activity, because the ad is shown over
            // it.
            mAdManagerInterstitialAd.show((Activity) mContext);
        } else {
            // When no ad is held, nothing is shown and the delegate is not called, for example
            // before a load completes or after dismissal.
            AdLog.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    @Override
    public void initializeAd() {
        // Only clears the held ad; no loading happens here.
        initializeGAMInterstitial();
    }

    @Override
    public void loadBidsForAmazon(MeldelixGAMAmazonPrebidFetcher.FetcherCallback callback) {
        // The fetcher is keyed by slot type, ad unit id and request id, and it reports its result
        // to the caller's callback.
        MeldelixGAMAmazonPrebidFetcher prebidFetcher =
                new MeldelixGAMAmazonPrebidFetcher(getAdSlotType(), getVic(), getRequestId());
        prebidFetcher.performPrebidAdLoad(callback);
    }

    @Override
    public void cancelLoadAd() {
    }

    @Override
    public void resetCancelFlag() {
    }

    @Override
    public void loadAdForBidding(String amazonKeywords) {
        if (mDelegate == null) {
            AdLog.e(TAG, "loadAdForConcurrentBidding, mDelegate is null");
            return;
        }
        // No earlier object is needed here: the request with keywords is stored and a fresh load
        // starts at once.
        mGAMRequest = createGAMRequest(buildGAMKeywords(amazonKeywords));
        load();
    }

    /**
     * Display for this adapter goes through showDirectAd; this container-based entry point does
     * nothing.
     */
    @Override
    public void showAd(AdContainer zAdContainer) {

    }
}
