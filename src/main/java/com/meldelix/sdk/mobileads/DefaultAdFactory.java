/*
 * Builds every ad object from one set of shared services held in DefaultAdFactoryParameters, and
 * runs their life cycle. start brings up the handler thread, local storage, report service and
 * credit queue in that order. pause and resume touch only the report service. destroy pauses the
 * report service and quits the handler thread. Each ad gets its own BaseAdSlotControllerParameters
 * pointing back to this factory; its controller reads the AdsDelegate, global targeting, credit
 * queue and local storage from there. Interstitial, prestitial and rewarded ads are registered
 * with mStandInLoadService, but banners are not.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the ad objects and starts, pauses and stops the services they share.
 */
public class DefaultAdFactory implements AdFactory {
    /**
     * Everything the factory is built from. The constructor copies mAppId and mClientId into
     * mConfiguration, and createParameters hands the services on to each ad.
     */
    public static class DefaultAdFactoryParameters {
        public AdConfiguration mConfiguration;
        public DefaultAdLocalStorage mLocalStorage;
        public AdRemoteService mRemoteService;
        public DefaultIncentivizedCreditQueue mIncentivizedCreditQueue;
        public DefaultAdReportService mReportService;
        /**
         * Copied into a new HashMap for each ad, so it must not be null; the copy constructor
         * throws on null.
         */
        public Map<String, AdService> mAdServices;
        public DefaultAdStandInLoadService mStandInLoadService;
        /**
         * Started by start. A Thread cannot be started twice, so a second start call on the same
         * factory throws IllegalThreadStateException.
         */
        public HandlerThread mHandlerThread;
        public ClientConfigOptions mClientConfigOptions;
        public String mAppId;
        public int mClientId;
    }

    private final DefaultAdFactoryParameters mParameters;
    /**
     * AdSlotController adds these after the user context's parameters and before the slot's own,
     * so a slot value wins on a clash of keys.
     */
    private final AdTargetingParameters mGlobalTargeting = new AdTargetingParameters();
    /**
     * volatile, so a delegate set on one thread is seen by controllers reading it on any other.
     */
    private volatile AdsDelegate mAdsDelegate;
    private boolean mPaused;

    /**
     * Only copies the app and client ids into the configuration; nothing runs until start.
     */
    public DefaultAdFactory(DefaultAdFactoryParameters parameters) {
        mParameters = parameters;
        parameters.mConfiguration.setAppId(parameters.mAppId);
        parameters.mConfiguration.setClientId(parameters.mClientId);
    }

    @Override
    public void start(Context context, AdsDelegate adsDelegate, ClientConfigOptions options) {
        mAdsDelegate = adsDelegate;
        mParameters.mHandlerThread.start();
        mParameters.mLocalStorage.start(context);
        mParameters.mReportService.start();
        // The queue gets the same delegate. setAdsDelegate later updates both holders together.
        mParameters.mIncentivizedCreditQueue.start(context, adsDelegate);
    }

    @Override
    public void destroy() {
        // The report service is paused before the handler thread quits. quitSafely still handles
        // messages already due, then stops the looper.
        mParameters.mReportService.pause();
        mParameters.mHandlerThread.quitSafely();
    }

    /**
     * Stops the periodic flush of reported events.
     */
    @Override
    public void pause() {
        // Only the report service is paused; loads and the credit queue go on as before.
        mPaused = true;
        mParameters.mReportService.pause();
    }

    @Override
    public void resume() {
        mPaused = false;
        mParameters.mReportService.resume();
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public AdConfiguration getConfiguration() {
        return mParameters.mConfiguration;
    }

    @Override
    public void setAdsDelegate(AdsDelegate adsDelegate) {
        mAdsDelegate = adsDelegate;
        // Both holders change together, so load events and credits reach the same delegate.
        mParameters.mIncentivizedCreditQueue.setAdsDelegate(adsDelegate);
    }

    AdsDelegate getAdsDelegate() {
        return mAdsDelegate;
    }

    AdTargetingParameters getGlobalTargeting() {
        return mGlobalTargeting;
    }

    DefaultAdLocalStorage getLocalStorage() {
        return mParameters.mLocalStorage;
    }

    @Override
    public DefaultIncentivizedCreditQueue getIncentivizedCreditQueue() {
        return mParameters.mIncentivizedCreditQueue;
    }

    @Override
    public void setAdEngineUrlOverride(String urlOverride) {
        mParameters.mRemoteService.setAdEngineUrlOverride(urlOverride);
    }

    @Override
    public void addGlobalContextParameter(String key, AdTargetingValue value) {
        mGlobalTargeting.add(key, value);
    }

    @Override
    public void removeGlobalContextParameter(String key) {
        mGlobalTargeting.remove(key);
    }

    @Override
    public void removeAllGlobalContextParameters() {
        mGlobalTargeting.removeAll();
    }

    @Override
    public void startStandInAdLoad(Context context, AdsDelegate delegate) {
        mParameters.mStandInLoadService.startStandInAdLoad(delegate);
    }

    @Override
    public BannerView createBannerView(Activity activityContext, String slotName, int maxWidth, int maxHeight) {
        // Banners take size limits but skip created, so mStandInLoadService never sees them.
        BaseAdSlotControllerParameters parameters = createParameters(slotName, LineItem.AdSlotType.Banner);
        parameters.mMaxWidth = maxWidth;
        parameters.mMaxHeight = maxHeight;
        return new BannerView(activityContext, parameters);
    }

    @Override
    public PrestitialAd createPrestitialAd(Activity activityContext, String slotName) {
        return created(new PrestitialAd(activityContext, createParameters(slotName, LineItem.AdSlotType.Prestitial)));
    }

    @Override
    public InterstitialAd createInterstitialAd(Activity activityContext, String slotName) {
        // A single slot becomes a chain of one.
        return createInterstitialAd(activityContext, new String[] { slotName });
    }

    /**
     * Builds the ads of the mediation slots from the last to the first, each holding the next.
     */
    @Override
    public InterstitialAd createInterstitialAd(Activity activityContext, String... mediationSlotNames) {
        // Starts as null so the last slot's ad has no next ad. For slots a, b, c: c is built with
        // null, b with c, and a with b, and a is returned. With no names the loop never runs, and
        // null goes to onCreatedAd and back to the caller.
        InterstitialAd ad = null;
        for (int i = mediationSlotNames.length - 1; i >= 0; i--) {
            ad = new InterstitialAd(activityContext,
                createParameters(mediationSlotNames[i], LineItem.AdSlotType.Interstitial), ad);
        }
        return created(ad);
    }

    @Override
    public RewardedAd createRewardedAd(Activity activityContext, String slotName) {
        return created(new RewardedAd(activityContext, createParameters(slotName, LineItem.AdSlotType.Rewarded)));
    }

    /**
     * Selects a custom content ad and asks the delegate for the object of each of its contents.
     * The AdsDelegate hears loaded when all are given, else the failure.
     */
    @Override
    public void loadCustomContent(Activity activityContext, final CustomContentDelegate delegate, String slotName) {
        // The controller is used only for select-ads and the failure reports. The factory keeps no
        // reference to it; the pending select-ads callback holds it until the result arrives.
        new AdSlotController(activityContext, createParameters(slotName, LineItem.AdSlotType.CustomContent)) {
            @Override
            protected void onSelectedAd(LineItem ad) {
                // Each content's vic must map to an object from the delegate. The first one
                // missing fails the whole load with LoadLineItemFailed, and later contents are not
                // asked for. An ad with no contents loads at once.
                for (AdContent content : ad.getAdContents()) {
                    if (delegate.getContent(content.getVic()) == null) {
                        failLoad(AdEvent.FailedLoadAdCause.LoadLineItemFailed, "No content for id " + content.getVic());
                        return;
                    }
                }
                // Null is passed because AdSlotController.onLoadedAd never reads its argument; it
                // marks the slot loaded and tells the delegates. No creative adapter is created,
                // so destroy has nothing to release.
                onLoadedAd(null);
            }

            // The delegates were already told in onLoadedAd.
            @Override
            protected void onAdLoaded() {
            }

            @Override
            protected void onAdFailedToLoad(String errorMessage) {
                notifyFailedToLoad(errorMessage);
            }
        }.load();
    }

    /**
     * Services the credit, then tells the listener.
     */
    @Override
    public void completeActivity(Activity activityContext, IncentivizedCredit credit, CompleteActivityListener listener) {
        // The credit is queued before the listener runs, and a null listener is allowed.
        mParameters.mIncentivizedCreditQueue.serviceCredit(credit);
        if (listener != null) {
            listener.onCompleteActivity(credit);
        }
    }

    /**
     * The bound admits InterstitialAd and its subclasses, PrestitialAd and RewardedAd among them.
     * The same object is returned so that creation and registration fit in one expression.
     */
    private <T extends InterstitialAd> T created(T ad) {
        mParameters.mStandInLoadService.onCreatedAd(ad);
        return ad;
    }

    /**
     * Fresh parameters for each ad. Services and ids are shared references, the ad service map is
     * copied, and the size limits stay -1 unless the caller sets them, as createBannerView does.
     */
    private BaseAdSlotControllerParameters createParameters(String slotName, LineItem.AdSlotType slotType) {
        BaseAdSlotControllerParameters parameters = new BaseAdSlotControllerParameters();
        parameters.mSlotName = slotName;
        parameters.mSlotType = slotType;
        parameters.mRemoteService = mParameters.mRemoteService;
        parameters.mReportService = mParameters.mReportService;
        parameters.mConfiguration = mParameters.mConfiguration;
        parameters.mClientConfigurationOptions = mParameters.mClientConfigOptions;
        parameters.mAppId = mParameters.mAppId;
        parameters.mClientId = mParameters.mClientId;
        parameters.mAdServiceMap = new HashMap<String, AdService>(mParameters.mAdServices);
        parameters.mFactory = this;
        return parameters;
    }
}
