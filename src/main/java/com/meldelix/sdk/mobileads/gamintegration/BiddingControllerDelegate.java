package com.meldelix.sdk.mobileads.gamintegration;

import com.meldelix.sdk.mobileads.amazon.MeldelixGAMAmazonPrebidFetcher;

/**
 * The delegate of the BiddingController
 */
public interface BiddingControllerDelegate {
    /**
     * Call to initialize ads when loading starts
     */
    void initializeAd();

    /**
     * Request bids from the Amazon
     *
     * @param fetcherCallback Callback to be notified when Amazon returned results
     */
    void loadBidsForAmazon(final MeldelixGAMAmazonPrebidFetcher.FetcherCallback fetcherCallback);

    /**
     * Request actual ad from AdMob
     *
     * @param keywords Current collected keywords for ad
     */
    void loadAdForBidding(final String keywords);
}
