package com.meldelix.sdk.mobileads.gamintegration;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.amazon.MeldelixGAMAmazonPrebidFetcher;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for creative adapters for managing bidding and ad load
 */
public class BiddingController {
    private static final String LOG_TAG = GAMBannerCreativeAdapter.class.getSimpleName();
    /**
     * Delegate for actions need to be executed by creative adapter
     */
    private final BiddingControllerDelegate mDelegate;

    /**
     * True when in the middle of ad loading, prevents starting another load
     */
    private volatile boolean mIsLoadingAd;

    /**
     * List to collect Amazon Prebid tag
     */
    private volatile List<String> mLoadedPrebidKeywords;

    /**
     * Construct Bidding Controller with callback
     *
     * @param delegate Callback to notify requested changes
     */
    public BiddingController(final BiddingControllerDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Trigger loading bids
     */
    public void loadBids() {
        AdLog.d(LOG_TAG, "loadBids");

        // When Amazon prebid is disabled this returns without initializing, so no ad load starts
        // from here.
        if (!MeldelixAdsManager.isAmazonPrebidEnabled()) {
            return;
        }

        // Must run before bids are requested, because the bid callback adds to the keyword list
        // created here.
        initialize();

        loadBidsForAmazon();
    }

    /**
     * Call when AdMob returns so it can load the entire request
     * including Amazon keywords.
     *
     * @param keywords Keywords for the ad
     */
    public synchronized void loadAdIfReady(final String keywords) {
        AdLog.d(LOG_TAG, "loadAdIfReady");

        // Once a load has started, later bid results are dropped until initialize clears the flag
        // on the next loadBids.
        if (mIsLoadingAd) {
            return;
        }

        // Empty or null keywords are not collected, but the ad still loads.
        if (!TextUtils.isEmpty(keywords)) {
            mLoadedPrebidKeywords.add(keywords);
        }
        loadAd();
    }

    /**
     * Initialize controller
     */
    private void initialize() {
        AdLog.d(LOG_TAG, "initialize");

        mDelegate.initializeAd();
        mLoadedPrebidKeywords = new ArrayList<>();
        // Reset state just in case
        mIsLoadingAd = false;
    }

    /**
     * Request Amazon Prebid Mobile tags and then wait for response
     */
    private void loadBidsForAmazon() {
        AdLog.d(LOG_TAG, "loadBidsForAmazon");

        mDelegate.loadBidsForAmazon(new MeldelixGAMAmazonPrebidFetcher.FetcherCallback() {
            /**
             * Received keywords or error
             *
             * @param keywords List of prebid keywords or null if could not fetch them
             */
            @Override
            public void onResult(String keywords) {
                loadAdIfReady(keywords);
            }
        });
    }

    /**
     * Start loading ad for all collected keywords
     */
    private void loadAd() {
        AdLog.d(LOG_TAG, "loadAd");

        // The flag is checked and set under the lock before the delegate call, so a concurrent or
        // re-entrant call returns early.
        synchronized (this) {
            if (mIsLoadingAd) {
                return;
            }
            mIsLoadingAd = true;
        }

        // Joins every keyword collected so far into the single string handed to the delegate.
        final String joinedKeywords = GAMUtils.joinKeywords(mLoadedPrebidKeywords);
        mDelegate.loadAdForBidding(joinedKeywords);
    }
}
