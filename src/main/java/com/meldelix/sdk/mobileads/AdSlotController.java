package com.meldelix.sdk.mobileads;

import android.app.ActivityManager;
import android.content.Context;

import com.meldelix.sdk.mobileads.gamintegration.GAMCreativeAdapterFactory;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The load and display flow that every ad object shares. A load checks the memory threshold,
 * selects an ad for the slot, checks the ad model and its client targeting, then loads the ad
 * through a GAM creative adapter for the slot type. Each failure is reported with the unfulfilled
 * mask and its cause.
 */
abstract class AdSlotController extends BaseAdSlotController implements CreativeAdapterDelegate {
    private static final String LOG_TAG = AdSlotController.class.getSimpleName();

    protected final DefaultAdFactory mFactory;
    private final int mMaxWidth;
    private final int mMaxHeight;
    protected CreativeAdapter mCreativeAdapter;
    protected AdSlotResult mResult;
    private boolean mLoading;
    private boolean mLoaded;
    private AdsDelegate mStandInDelegate;

    AdSlotController(Context context, BaseAdSlotControllerParameters parameters) {
        super(context, parameters);
        mFactory = parameters.mFactory;
        mMaxWidth = parameters.mMaxWidth;
        mMaxHeight = parameters.mMaxHeight;
    }

    /**
     * Called once the ad has loaded.
     */
    protected abstract void onAdLoaded();

    /**
     * Called once the load has failed and been reported.
     */
    protected abstract void onAdFailedToLoad(String errorMessage);

    /**
     * Starts a load unless one is running.
     */
    public void load() {
        if (mLoading) {
            return;
        }
        destroyCreativeAdapter();
        setInternalAdParametersToInitial();
        mResult = null;
        mLoading = true;
        mLoadStartTime = System.currentTimeMillis();

        if (MeldelixAdsManager.isMemoryThresholdEnabled()) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) getActivityContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            if (memoryInfo.availMem < MeldelixAdsManager.getMemoryThreshold()) {
                failLoad(AdEvent.FailedLoadAdCause.MemoryThreshold, "Not enough memory to load an ad");
                return;
            }
        }

        getRemoteService().selectAds(getAdSlotName(), getAdSlotType(), getTargeting(), this::onSelectAdsResult);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    boolean isLoading() {
        return mLoading;
    }

    void setStandInDelegate(AdsDelegate standInDelegate) {
        mStandInDelegate = standInDelegate;
    }

    private void onSelectAdsResult(AdSlotResult result) {
        mResult = result;
        LineItem ad = getAd(result);
        AdValidation validation = validateAdModel(ad);
        if (!validation.isValid()) {
            AdEvent.FailedLoadAdCause cause = result.getData() == null ? AdEvent.FailedLoadAdCause.NoSelectAdsResult
                : ad == null ? AdEvent.FailedLoadAdCause.Unfulfilled : AdEvent.FailedLoadAdCause.InvalidSelectAdsResult;
            failLoad(cause, validation.errorMessage);
        } else if (!isClientTargetingValid(ad)) {
            mClientTargetingFailed = true;
            failLoad(AdEvent.FailedLoadAdCause.Unfulfilled, "client targeting does not match");
        } else {
            onSelectedAd(ad);
        }
    }

    /**
     * Loads the selected ad through a GAM creative adapter.
     */
    protected void onSelectedAd(LineItem ad) {
        mCreativesAttempted++;
        mCreativeAdapter = GAMCreativeAdapterFactory.create(ad, this, getReportService(), getConfiguration(), mMaxWidth, mMaxHeight);
        onCreatedCreativeAdapter(mCreativeAdapter);
        AdValidation validation = mCreativeAdapter.validateAd();
        if (validation.isValid()) {
            mCreativeAdapter.loadAd(getActivityContext());
        } else {
            mProviderFailed = true;
            failLoad(AdEvent.FailedLoadAdCause.LoadLineItemFailed, validation.errorMessage);
        }
    }

    protected void failLoad(AdEvent.FailedLoadAdCause cause, String errorMessage) {
        AdLog.d(LOG_TAG, "Failed to load slot " + getAdSlotName() + ": " + errorMessage);
        mLoading = false;
        getReportService().reportFailedLoadAd(getAdSlotName(), cause, getUnfulfilledMask(mResult));
        onAdFailedToLoad(errorMessage);
    }

    /**
     * Tells the factory's AdsDelegate and the stand-in request's delegate that the load failed.
     */
    protected void notifyFailedToLoad(String errorMessage) {
        AdsDelegate adsDelegate = mFactory.getAdsDelegate();
        if (adsDelegate != null) {
            adsDelegate.onFailedToLoadAd(getAdSlotName(), errorMessage);
        }
        if (mStandInDelegate != null) {
            mStandInDelegate.onFailedToLoadAd(getAdSlotName(), errorMessage);
        }
    }

    /**
     * Saves the last impression details, reports the impression and hands it to the first party
     * impression tracker.
     */
    protected void onDisplayed(CreativeAdapter creativeAdapter) {
        String impressionId = getImpressionId(mResult, null);
        String networkType = creativeAdapter.getNetworkType();
        mFactory.getLocalStorage().saveLastImpressionDetails(new AdImpressionDetails(getAdSlotName(), impressionId,
            networkType, System.currentTimeMillis()), getAdSlotType() == LineItem.AdSlotType.Banner);
        getReportService().reportImpression(getAd(mResult), impressionId, networkType);
        MeldelixFirstPartyAdsImpressionTracker.getInstance().trackImpression(creativeAdapter);
    }

    protected void onClosed() {
    }

    protected void onFailedToDisplay() {
    }

    public void destroy() {
        destroyCreativeAdapter();
    }

    private void destroyCreativeAdapter() {
        if (mCreativeAdapter != null) {
            onBeforeDestroy(mCreativeAdapter);
            mCreativeAdapter.destroyAd();
            mCreativeAdapter = null;
        }
        mLoaded = false;
    }

    @Override
    public boolean isCloseAllowed() {
        return true;
    }

    @Override
    public void onClickedAd(CreativeAdapter creativeAdapter) {
        AdLog.d(LOG_TAG, "Clicked ad of slot " + getAdSlotName());
    }

    @Override
    public void onCreativeAdapterRequestClose(CreativeAdapter creativeAdapter) {
        AdLog.d(LOG_TAG, "Close requested for slot " + getAdSlotName());
    }

    @Override
    public void onLoadedAd(CreativeAdapter creativeAdapter) {
        mLoading = false;
        mLoaded = true;
        mLoadCompleteTime = System.currentTimeMillis();
        AdsDelegate adsDelegate = mFactory.getAdsDelegate();
        if (adsDelegate != null) {
            adsDelegate.onLoadedAd(getAdSlotName());
        }
        if (mStandInDelegate != null) {
            mStandInDelegate.onLoadedAd(getAdSlotName());
        }
        onAdLoaded();
    }

    @Override
    public void onFailedToLoadAd(CreativeAdapter creativeAdapter, String errorMessage) {
        mProviderFailed = true;
        failLoad(AdEvent.FailedLoadAdCause.LoadLineItemFailed, errorMessage);
    }

    @Override
    public void onDisplayedDirectAd(CreativeAdapter creativeAdapter) {
        onDisplayed(creativeAdapter);
    }

    @Override
    public void onFailedToDisplayDirectAd(CreativeAdapter creativeAdapter) {
        mLoaded = false;
        onFailedToDisplay();
    }

    @Override
    public void onDirectAdClosed(CreativeAdapter creativeAdapter) {
        mLoaded = false;
        onClosed();
    }

    /**
     * The credit of a rewarded ad: a new id, the session's zid, the line item's zmc and amount, and
     * the impression id as the transaction id.
     */
    @Override
    public void onIncentivizedAdCredit() {
        LineItem ad = getAd(mResult);
        IncentivizedCredit credit = new IncentivizedCredit(UUID.randomUUID().toString(), getConfiguration().getZid(),
            ad.getZmc(), getImpressionId(mResult, null), ad.getCreditAmount());
        mFactory.getIncentivizedCreditQueue().serviceCredit(credit);
    }

    /**
     * The targeting sent with select-ads: the user context's parameters, the global ones and the
     * slot's own, each overriding the ones before.
     */
    private Map<String, Object> getTargeting() {
        Map<String, Object> targeting = new HashMap<String, Object>();
        MeldelixAdsManager.getZadeContext().getUserContext().getActiveParameters().addToMap(targeting);
        mFactory.getGlobalTargeting().addToMap(targeting);
        getLocalTargetingParameters().addToMap(targeting);
        return targeting;
    }
}
