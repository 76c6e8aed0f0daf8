/*
 * Wraps a Google Ad Manager banner view as a creative adapter: when prebid is enabled, loadAd
 * hands the work to a bidding controller; otherwise it builds a fresh banner view and loads it
 * with a request that has no keywords. initializeGAMBannerView creates the view and hands it to
 * the delegate. It also attaches a listener that passes load, failure and click events to the
 * delegate and reports clicks, expands and collapses through the report service. After each load,
 * a paid-event listener stores the latest revenue value for getRevenueData. destroyAd clears the
 * view and the revenue value, and loadAdForBidding only works once a view exists, for example
 * after initializeAd.
 */
package com.meldelix.sdk.mobileads.gamintegration;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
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
public class GAMBannerCreativeAdapter extends BaseGAMCreativeAdapter {

    private static final String            LOG_TAG                              = GAMBannerCreativeAdapter.class.getSimpleName();

    /**
     * Null until a view has been created, and again after destroyAd.
     */
    private AdManagerAdView   mGAMBannerView;
    /**
     * The request most recently sent to the view; every load path replaces it except onReusedAd,
     * which sends its own plain request.
     */
    private AdManagerAdRequest mGAMRequest;
    private Context mContext;
    private BiddingController mBiddingController;
    /**
     * The last paid-event value for the current view; null before the first paid event and after
     * destroyAd.
     */
    private AdValue mRevenueData;

    /**
     * @param lineItem the line item for this ad
     * @param delegate the ad adapter delegate
     * @param adReportService the reporting service
     */
    GAMBannerCreativeAdapter(final LineItem lineItem, final CreativeAdapterDelegate delegate, AdReportService adReportService,
                                final int screenWidth, final int screenHeight) {
        super(lineItem, delegate, adReportService);
    }

    @Override
    public View getContent() {
        return mGAMBannerView;
    }

    @Override
    public String getNetworkType() {
        // The view's response info stays null until a load response arrives, so the network type
        // is null before then.
        if (mGAMBannerView != null && mGAMBannerView.getResponseInfo() != null) {
            // Adds the banner slot suffix to the network type that the base class derives from the
            // mediation adapter class name.
            return super.getNetworkType(mGAMBannerView.getResponseInfo().getMediationAdapterClassName()) + BAN_ADSLOT_REPORTING;
        }
        return null;
    }

    @Override
    public String getNetworkRequestID() {
        if (mGAMBannerView != null && mGAMBannerView.getResponseInfo() != null) {
            return mGAMBannerView.getResponseInfo().getResponseId();
        }
        return null;
    }

    @Override
    public AdValue getRevenueData() {
        return mRevenueData;
    }

    @Override
    public void loadAd(Context context) {
        AdLog.d(LOG_TAG, "loadAd");
        mContext = context;
        // A new bidding controller is created on each call when prebid is enabled; otherwise the
        // view is built and loaded at once.
        if (MeldelixAdsManager.isAmazonPrebidEnabled()) {
            mBiddingController = new BiddingController(this);
            mBiddingController.loadBids();
        } else {
            internalLoadAd();
        }
    }

    private void internalLoadAd() {
        AdLog.d(LOG_TAG, "internalLoadAd");
        // Each direct load starts from a newly built view.
        initializeGAMBannerView();
        // Passing null means no bidding keywords are attached to the request.
        mGAMRequest = createGAMRequest(null);
        mGAMBannerView.loadAd(mGAMRequest);
    }

    private void initializeGAMBannerView() {
        AdLog.d(LOG_TAG, "initializeGAMBannerView");
        // The old view is destroyed before its reference is overwritten below.
        if (mGAMBannerView != null) {
            mGAMBannerView.destroy();
        }

        mGAMBannerView = new AdManagerAdView(mContext);
        // The delegate receives the view before its size, ad unit id and listener are set.
        mDelegate.onCreatedView(mGAMBannerView, this);
        mGAMBannerView.setAdSize(AdSize.BANNER);
        // The ad unit id comes from the line item content's getVic value.
        mGAMBannerView.setAdUnitId(mContent.getVic());
        mGAMBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdLog.d(LOG_TAG, "onAdLoaded");
                // The paid-event listener is set again on every successful load, and each paid
                // event overwrites mRevenueData, so only the latest value is kept.
                mGAMBannerView.setOnPaidEventListener(adValue -> {
                    mRevenueData = adValue;
                    ResponseInfo loadedAdapterResponseInfo = mGAMBannerView.getResponseInfo();
                    // If response info is null at payment time, the log names an empty network.
                    String adNetworkName = loadedAdapterResponseInfo != null
                            ? loadedAdapterResponseInfo.getMediationAdapterClassName()
                            : "";
                    AdLog.i(LOG_TAG, String.format(
                            Locale.getDefault(),
                            "Paid event of value %d microcents in currency %s of precision %s%n"
                                    + " occurred for ad unit %s from ad network %s.",
                            adValue.getValueMicros(),
                            adValue.getCurrencyCode(),
                            adValue.getPrecisionType(),
                            mGAMBannerView.getAdUnitId(),
                            adNetworkName));
                });
                if (mDelegate != null) {
                    mDelegate.onLoadedAd(GAMBannerCreativeAdapter.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AdLog.e(LOG_TAG, "onAdFailedToLoad, error code = " + error.getCode());
                if (mDelegate != null) {
                    mDelegate.onFailedToLoadAd(GAMBannerCreativeAdapter.this, error.getMessage());
                }
            }

            @Override
            public void onAdOpened() {
                AdLog.d(LOG_TAG, "onAdOpened");
                // Report the expand of the inline ad
                mReportService.reportBannerExpandDetails(mAd, getNetworkRequestID(), getNetworkType(),
                        getAdGroupId());
            }

            @Override
            public void onAdClicked() {
                AdLog.d(LOG_TAG, "onAdClicked");
                if (mDelegate != null) {
                    mDelegate.onClickedAd(GAMBannerCreativeAdapter.this);
                }
                // A click is reported twice: once as a plain click, and once with the request id,
                // network type and ad group.
                mReportService.reportClick(mAd, null);
                mReportService.reportClickDetails(mAd, getNetworkRequestID(), getNetworkType(),
                        getAdGroupId());
            }

            @Override
            public void onAdClosed() {
                AdLog.d(LOG_TAG, "onAdClosed");
                mReportService.reportBannerCollapseDetails(mAd, getNetworkRequestID(), getNetworkType(),
                        getAdGroupId());
            }
        });
    }

    @Override
    public void showAd(AdContainer zAdContainer) {
        AdLog.d(LOG_TAG, "showAd");
        mContainer = zAdContainer;
        // The container is remembered even when no view exists yet, but nothing is shown then.
        if (mGAMBannerView != null) {
            mContainer.showAd(mGAMBannerView);
        }
    }

    @Override
    public void onReusedAd(LineItem lineItem) {
        AdLog.d(LOG_TAG, "onReusedAd");
        if (mGAMBannerView != null) {
            // Reuse reloads the existing view with an empty request that has no bidding keywords,
            // and it leaves mGAMRequest unchanged.
            AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
            mGAMBannerView.loadAd(request);
        }
    }

    @Override
    public void destroyAd() {
        AdLog.d(LOG_TAG, "destroyAd");
        if (mGAMBannerView != null) {
            // Revenue is cleared only when a view existed; the base class cleanup runs either way.
            mGAMBannerView.destroy();
            mGAMBannerView = null;
            mRevenueData = null;
        }
        super.destroyAd();
    }

    @Override
    public void initializeAd() {
        // Builds a new view without loading it, which is the state loadAdForBidding needs.
        initializeGAMBannerView();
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
            AdLog.e(LOG_TAG, "loadAdForConcurrentBidding, mDelegate is null");
            return;
        }
        // Bidding loads reuse the view created earlier, so they log and return when none exists.
        if (mGAMBannerView == null) {
            AdLog.e(LOG_TAG, "loadAdForConcurrentBidding, mMoPubBannerView is null");
            return;
        }
        // The bidding keywords are converted and attached to a new request, which also becomes
        // mGAMRequest.
        mGAMRequest = createGAMRequest(buildGAMKeywords(amazonKeywords));
        mGAMBannerView.loadAd(mGAMRequest);
    }
}
