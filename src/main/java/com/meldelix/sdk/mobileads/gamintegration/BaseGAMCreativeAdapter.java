package com.meldelix.sdk.mobileads.gamintegration;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdValidation;
import com.meldelix.sdk.mobileads.BaseCreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.PrivacyConsent;
import com.meldelix.sdk.mobileads.amazon.MeldelixGAMAmazonPrebidFetcher;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Locale;
import java.util.Map;

/**
 * Base class for all GAM integrated ad adapters
 */
public abstract class BaseGAMCreativeAdapter extends BaseCreativeAdapter implements BiddingControllerDelegate {
    private static final String LOG_TAG = BaseGAMCreativeAdapter.class.getSimpleName();
    /**
     * Describes what kinds of the GAM revenue values can be received
     */
    public enum RevenuePrecisionType {
        /**
         * These strings are the reported precision values that getPrecision maps from AdValue
         * precision codes.
         */
        PRECISION_UNKNOWN     ("unknown"),
        PRECISION_ESTIMATED   ("estimated"),
        PRECISION_PUBLISHER_PROVIDED("publisher_provided"),
        PRECISION_PRECISE     ("precise");

        private final String precisionType;

        RevenuePrecisionType(final String newPrecisionType) {
            precisionType = newPrecisionType;
        }

        public String getPrecisionType() {
            return precisionType;
        }
    }

    private static final String NON_PERSONALIZED_ADS_KEY = "npa";
    private static final String NON_PERSONALIZED_ADS_ENABLED = "1";

    private AdManagerAdRequest mGAMRequest;

    BaseGAMCreativeAdapter(final LineItem lineItem,
                           final CreativeAdapterDelegate delegate,
                           final AdReportService reportService) {
        // No AdConfiguration here, so getSnid and getClientId return 0 and the other config
        // getters return null.
        super(lineItem, delegate, reportService, null);
    }

    BaseGAMCreativeAdapter(final LineItem lineItem,
                           final CreativeAdapterDelegate delegate,
                           final AdReportService reportService,
                           final AdConfiguration adConfiguration) {
        super(lineItem, delegate, reportService, null, adConfiguration);
    }

    /**
     * GAM integrated ads don't support an explicit click
     */
    @Override
    public void doExplicitClick() {
        if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Explicit click not supported by GAM creative adapters");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AdValidation validateAd() {
        
        AdValidation validation = super.validateAd();

        // A base failure is returned as is, so its message is not replaced by the ad unit check.
        if (!validation.isValid()) {
            return validation;
        }

        // Should have a GAM ad unit id
        if (TextUtils.isEmpty(getVic())) {
            // A missing ad unit id is reported through the message on the same validation object.
            validation.errorMessage = "GAM ad unit id is missing";
        }

        return validation;
    }

    /**
     * {@inheritDoc}
     *
     * GAM integration ads are safe to rotate
     */
    @Override
    public boolean isSafeToRotate() {
        return true;
    }

    /**
     * Returns specified snid
     */
    public int getSnid() {
        // 0 is the fallback when no AdConfiguration was given.
        return null == mAdConfiguration ? 0 : mAdConfiguration.getSnid();
    }


    /**
     * {@inheritDoc}
     *
     * GAM integration ads is safe to reuse
     */
    @Override
    public boolean isSafeToReuse() {
        return true;
    }

    /**
     * Returns specified zid
     */
    public String getZid() {
        return null == mAdConfiguration ? null : mAdConfiguration.getZid();
    }

    /**
     * Get the SDK app Id for GAM integrated ads
     */
    public String getAppId() {
        return null == mAdConfiguration ? null : mAdConfiguration.getAppId();
    }

    /**
     * Get the SDK client Id for GAM integrated ads
     */
    public int getClientId() {
        return null == mAdConfiguration ? 0 : mAdConfiguration.getClientId();
    }

    /**
     * Returns configured player id
     */
    public String getPlayerId() {
        return null == mAdConfiguration ? null : mAdConfiguration.getPlayerId();
    }

    @Override
    public boolean isDirect() {
        return true;
    }

    /**
     * Keeps the text after the last dot, e.g. "com.example.Network" gives "Network", and null
     * gives "". A string of only dots splits to an empty array, so it is returned unchanged.
     */
    public String getNetworkType(final String incNetworkType) {
        if (incNetworkType == null) {
            return "";
        } else {
            String[] components = incNetworkType.split("\\.");
            return components.length > 0 ? components[components.length - 1] : incNetworkType;
        }
    }

    /**
     * Returns the revenue data provided by GAM in micro units of the given currency, specified by the revenue data
     * currency field
     */
    @Override
    public Double getRevenue() {
        final AdValue adValue = getRevenueData();
        // The value is in micros, e.g. 1500000 means 1.5 of the currency. Returns null when there
        // is no revenue data.
        return adValue != null ? Double.valueOf(adValue.getValueMicros()) : null;
    }

    /**
     * Returns the precision of the revenue value
     */
    @Override
    public String getPrecision() {
        final AdValue adValue = getRevenueData();
        if (adValue == null) {
            return null;
        }

        final int precisionType = adValue.getPrecisionType();
        switch (precisionType) {
            case AdValue.PrecisionType.UNKNOWN:
                return RevenuePrecisionType.PRECISION_UNKNOWN.getPrecisionType();
            case AdValue.PrecisionType.ESTIMATED:
                return RevenuePrecisionType.PRECISION_ESTIMATED.getPrecisionType();
            case AdValue.PrecisionType.PUBLISHER_PROVIDED:
                return RevenuePrecisionType.PRECISION_PUBLISHER_PROVIDED.getPrecisionType();
            case AdValue.PrecisionType.PRECISE:
                return RevenuePrecisionType.PRECISION_PRECISE.getPrecisionType();
            default:
                // Unknown precision codes give "", which is distinct from null meaning no revenue
                // data.
                return "";
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String getCountry() {
        // Comes from the device default locale, not the ad response. It is "" when the locale has
        // no country.
        final Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * A null targeting map builds a bare request.
     */
    public AdManagerAdRequest createGAMRequest(final Map<String, String> customTargeting) {
        if (null != customTargeting) {
            AdManagerAdRequest.Builder gamRequestBuilder = new AdManagerAdRequest.Builder();
            for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                gamRequestBuilder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
            mGAMRequest = gamRequestBuilder.build();
        } else {
            mGAMRequest = new AdManagerAdRequest.Builder().build();
        }
        // Forward GDPR consent
        forwardGDPRConsent();

        return mGAMRequest;
    }

    /**
     * Creates GAM custom targeting from the keywords
     */
    public Map<String, String> buildGAMKeywords(final String keywords) {
        return GAMUtils.convertGAMKeywordsToMap(keywords);
    }

    /**
     * Sends GDPR consent information to GoogleAds SDK if some adapter need it
     */
    private void forwardGDPRConsent() {
        // Without consent, request non-personalized ads
        if (PrivacyConsent.getInstance().getStatus() != PrivacyConsent.Status.Yes) {
            Bundle extras = new Bundle();
            extras.putString(NON_PERSONALIZED_ADS_KEY, NON_PERSONALIZED_ADS_ENABLED);
            // If adapters need consent this call will manage all of them by its class
            AdManagerAdRequest.Builder gamRequestBuilder = new AdManagerAdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras);
            // The custom targeting of the request built before is kept
            Bundle customTargeting = mGAMRequest.getCustomTargeting();
            for (String key : customTargeting.keySet()) {
                gamRequestBuilder.addCustomTargeting(key, customTargeting.getString(key));
            }
            mGAMRequest = gamRequestBuilder.build();
        }
    }

    // Additional methods for mediated GAM ads
    // These methods are empty because they are needed and implemented in the each child class
    @Override
    public void initializeAd() {
        // Unused
    }

    @Override
    public void loadBidsForAmazon(MeldelixGAMAmazonPrebidFetcher.FetcherCallback fetcherCallback) {
        // Unused
    }

    @Override
    public void loadAdForBidding(String keywords) {
        // Unused
    }

    // Additional methods only for GBS unmediated GAM ads
    @Override
    public void onAdVisible() {
        // Unused for now
    }

    @Override
    public void onAdHidden() {
        // Unused for now
    }

    /**
     * GAM SDK doesn't provide any creative ID
     */
    @Override
    public String getCreativeId() {
        return null;
    }

    // If this is called result could be different in the each created child so it must be overridden or it will return null
    public AdValue getRevenueData() {
        return null;
    }
}
