package com.meldelix.sdk.mobileads.gamintegration;

import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;

/**
 * Creates the GAM creative adapter for the slot type of a line item.
 */
public final class GAMCreativeAdapterFactory {
    private GAMCreativeAdapterFactory() {
    }

    /**
     * @return the adapter, or null for a slot type that GAM does not serve.
     */
    public static CreativeAdapter create(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService reportService,
        AdConfiguration configuration, int maxWidth, int maxHeight) {
        switch (lineItem.getAdSlotType()) {
            case Interstitial:
            case Prestitial:
                return new GAMInterstitialCreativeAdapter(lineItem, delegate, reportService);
            case Rewarded:
                return new GAMRewardedCreativeAdapter(lineItem, delegate, reportService, configuration);
            case Banner:
                return new GAMBannerCreativeAdapter(lineItem, delegate, reportService, maxWidth, maxHeight);
            default:
                return null;
        }
    }
}
