package com.meldelix.sdk.mobileads.mediator;

import android.content.Context;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.MeldelixMediationSettingsManager;
import com.meldelix.sdk.mobileads.MeldelixMoPubILRDBucket;
import com.meldelix.sdk.mobileads.config.MediatorContext;
import com.meldelix.sdk.mobileads.config.MoPubPreinitContext;

/**
 * The primary network mediator. MediatorFactory builds the subclass named for a MediatorType.
 */
public abstract class Mediator {
    protected Context mContext;
    protected MoPubPreinitContext mPreinitContext;
    protected AdsDelegate mAdsDelegate;
    protected AdReportService mReportService;
    protected boolean mDebugLogEnabled;
    protected MediatorContext mMediatorContext;
    protected MeldelixMoPubILRDBucket mAdsILRDDelegate;

    public void initialize(Context context, MoPubPreinitContext preinitContext, AdsDelegate adsDelegate,
        AdReportService reportService, boolean debugLogEnabled, MediatorContext mediatorContext) {
        mContext = context;
        mPreinitContext = preinitContext;
        mAdsDelegate = adsDelegate;
        mReportService = reportService;
        mDebugLogEnabled = debugLogEnabled;
        mMediatorContext = mediatorContext;
    }

    /**
     * Hands the player's consent to the network SDKs before the mediator starts them.
     */
    public void preInitializeNetworkSdks() {
        MeldelixMediationSettingsManager.getInstance().setGDPRConsent(mContext);
    }

    /**
     * Starts the mediator's SDK unless it is already started.
     */
    public abstract void initializeSdkIfNecessary();

    public void setAdsILRDDelegate(MeldelixMoPubILRDBucket adsILRDDelegate) {
        mAdsILRDDelegate = adsILRDDelegate;
    }
}
