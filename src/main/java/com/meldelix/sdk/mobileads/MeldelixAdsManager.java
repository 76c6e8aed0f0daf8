package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.auth.AbstractAuthCallback;
import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.auth.AnonymousSession;
import com.meldelix.sdk.mobileads.auth.AuthManager;
import com.meldelix.sdk.mobileads.auth.AuthProvider;
import com.meldelix.sdk.mobileads.config.AmazonPrebidConfigData;
import com.meldelix.sdk.mobileads.config.AmazonPrebidContext;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.config.MediatorContext;
import com.meldelix.sdk.mobileads.config.MoPubPreinitContext;
import com.meldelix.sdk.mobileads.config.NimbusContext;
import com.meldelix.sdk.mobileads.config.RadxContext;
import com.meldelix.sdk.mobileads.config.ZadeContext;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.eos.EOSAssignment;
import com.meldelix.sdk.mobileads.eos.EOSConstants;
import com.meldelix.sdk.mobileads.eos.EOSManager;
import com.meldelix.sdk.mobileads.eos.FetchAssignmentsListener;
import com.meldelix.sdk.mobileads.mediator.Mediator;
import com.meldelix.sdk.mobileads.mediator.MediatorFactory;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.reflection.ReflectionClass;
import com.meldelix.sdk.mobileads.reflection.ReflectionConstructor;
import com.meldelix.sdk.mobileads.reflection.ReflectionMethod;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.ZadeAppLoadId;
import com.meldelix.sdk.mobileads.util.ZadeObjectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a single instance that drives the start sequence. start() stores the arguments and
 * authenticates, the auth success starts EOS, and the EOS assignments callback finishes the start.
 */
public final class MeldelixAdsManager implements FetchAssignmentsListener {

    /**
     * This is written by saveNimbusContext and is true only while the Nimbus adapter config was
     * delivered successfully.
     */
    public static boolean isNimbusEnabled = false;

    private static final String LOG_TAG = MeldelixAdsManager.class.getSimpleName();
    private static final String CLIENT_MEDIATOR_KEY = "client.mediator";
    static final MeldelixAdsManager INSTANCE = new MeldelixAdsManager();
    /**
     * These names must match the keys read in onFetchAssignmentsComplete. An experiment not listed
     * here is never requested.
     */
    private static final String[] EOS_EXPERIMENTS = { EOSConstants.AMAZON_PREBID_ASSIGNMENT_KEY, EOSConstants.ILRD_ASSIGNMENT_KEY,
        EOSConstants.MOPUB_PRE_INIT_ASSIGNMENT_KEY, EOSConstants.MEDIATOR_ASSIGNMENT_KEY };

    private static final String MOPUB_AD_SERVICE_KEY = "mopub";
    private static final String MOPUB_AD_SERVICE_CLASS_NAME = "com.meldelix.sdk.mobileads.mopubintegration.MopubService";

    private static final String RADX_FETCHER_CLASS_NAME = "com.meldelix.sdk.mobileads.radx.RadxFetcher";
    private static final String RADX_FETCHER_INITIALIZE_METHOD_NAME = "initialize";
    private static final String RADX_FETCHER_GET_RADX_ACCOUNT_ID_METHOD_NAME = "getRadxAccountId";

    private static final long AUTH_RETRY_INITIAL_DELAY_MILLIS = 1000L;
    private static final long AUTH_RETRY_MAX_DELAY_MILLIS = 60000L;

    private static MediatorType DEFAULT_MEDIATOR = MediatorType.MOPUB;

    private static boolean isAmazonPrebidEnabled = false;
    private static boolean isILRDBucketingEnabled = false;
    /**
     * This stays null until setupAmazonPrebidData succeeds, and it is reset to null on any failed
     * setup.
     */
    private static HashMap<String, AmazonPrebidConfigData> amazonPrebidData = null;
    private static boolean memoryThresholdEnabled = false;

    private static long memoryThreshold = 0L;

    public static boolean memoryFeatureEnabled = false;

    public static boolean mopubBannerCancelBehavior = false;

    public static boolean mopubTrackingEnabled = false;

    private AtomicBoolean mStarted = new AtomicBoolean(false);
    private AtomicBoolean mInitializing = new AtomicBoolean(false);

    private Context mContext;
    private AdsDelegate mAdsDelegate;
    private static ZadeContext mZadeContext;
    private AdFactory mFactory;
    private String mAppId;
    private int mClientId;
    private AuthManager mAuthManager;
    private EOSManager mEOSManager;
    private final Handler mAuthRetryHandler = new Handler(Looper.getMainLooper());
    private long mAuthRetryDelayMillis;
    private String mUnityVersion;
    private String mAdEngineUrlOverride = "";

    private Object mCnaForZADE;
    public ClientConfigOptions mOptions;

    private MoPubPreinitContext mMoPubPreinitContext;
    private MeldelixMoPubILRDBucket mMeldelixMoPubILRDBucket;
    private Mediator mMediator;
    /**
     * This is shared static state. setDefaultMediator, initialize() and EOS assignments all write
     * to it, and the Amazon prebid loader reads it.
     */
    private static MediatorContext mMediatorContext = new MediatorContext();

    private MeldelixAdsManager() {}

    /**
     * Get the primary network mediator type that will be used by ZADE.
     *
     * @return {@link MediatorType} that represents the mediator network that will be used.
     */
    public MediatorType getMediatorType() {
        if (mMediatorContext != null) {
            return mMediatorContext.getMediatorType();
        }
        // Fall back to the default mediator set by ZADE
        return DEFAULT_MEDIATOR;
    }

    /**
     * Get the singleton instance of the MeldelixAdsManager.
     *
     * @return the instance of the MeldelixAdsManager
     */
    public static MeldelixAdsManager getInstance() {
        return MeldelixAdsManager.INSTANCE;
    }

    /**
     * Update the default mediator that ZADE will use. NOTE: The mediator is only updatable before ZADE-SDK initialization.
     *
     * @param defaultMediatorType {@link MediatorType} that ZADE will use.
     */
    public static void setDefaultMediator(MediatorType defaultMediatorType) {
        DEFAULT_MEDIATOR = defaultMediatorType;
    }

    /**
     * Update the default mediator that ZADE will use. NOTE: The mediator is only updatable before ZADE-SDK initialization.
     *
     * @param defaultMediatorType {@link MediatorType} that ZADE will use.
     */
    public static void setDefaultMediator(MediatorType defaultMediatorType, String contextJsonString) {
        DEFAULT_MEDIATOR = defaultMediatorType;

        // Update JSON context string to MediatorContext
        mMediatorContext.setContextJsonString(contextJsonString);
    }

    /**
     * Sets the ad service classes for all the supported ad networks.
     *
     * @param adConfiguration [required] An object holding the configuration.
     * @param options [optional] An object holding the client's options.
     * @returns A map from string keys to the respective ad service instances.
     */
    private static Map<String, AdService> setupAdServices(AdConfiguration adConfiguration, ClientConfigOptions options) {
        // The keys come from createAdServiceClassNameByKeyMap. A service whose instance cannot be
        // created is skipped rather than stored as null.
        Map<String, AdService> adServices = new HashMap<String, AdService>();
        Map<String, String> adServiceClassNameByKeyMap = MeldelixAdsManager.createAdServiceClassNameByKeyMap(options);
        Set<Entry<String, String>> adServiceClassNameByKeyEntrySet = adServiceClassNameByKeyMap.entrySet();
        for (Entry<String, String> adServiceEntryClassByKey : adServiceClassNameByKeyEntrySet) {
            String adServiceKey = adServiceEntryClassByKey.getKey();
            String classNameForAdService = adServiceEntryClassByKey.getValue();
            AdService adService = MeldelixAdsManager.createAdService(classNameForAdService, adConfiguration);
            if (adService != null) {
                adServices.put(adServiceKey, adService);
            }
        }
        return adServices;
    }

    /**
     * Get a map that maps an ad service key to it's corresponding class name.
     *
     * @param options [required] An object holding the options of the client.
     * @returns A map that maps an ad service key to it's corresponding class name.
     */
    private static Map<String, String> createAdServiceClassNameByKeyMap(ClientConfigOptions options) {
        Map<String, String> adServiceClassNameByKeyMap = new HashMap<String, String>();
        adServiceClassNameByKeyMap.put(MeldelixAdsManager.MOPUB_AD_SERVICE_KEY, MeldelixAdsManager.MOPUB_AD_SERVICE_CLASS_NAME);
        return adServiceClassNameByKeyMap;
    }

    /**
     * Create an ad service object using the specified class name.
     *
     * @param adServiceClassName [required] A string containing a class name used to initialize an ad service.
     * @param adConfig [required] An object containing the configuration used to initialize an ad service.
     * @returns An object of the ad service created with the specified class name.  Nil instance will be returned if
     *          an error occurs or if the specified class name is invalid.
     */
    private static AdService createAdService(String adServiceClassName, AdConfiguration adConfig) {
        Class<?> adServiceClass = ReflectionClass.load(adServiceClassName);
        ReflectionConstructor adServiceConstructor = new ReflectionConstructor(adServiceClass, AdConfiguration.class);
        Object adServiceInstance = adServiceConstructor.invoke(adConfig);
        // A missing class, a failed constructor, or an object that is not an AdService all give
        // null, so the caller can skip the entry.
        if ((adServiceInstance == null) || !(adServiceInstance instanceof AdService)) {
            return null;
        }
        return (AdService) adServiceInstance;
    }

    /**
     * Pause the MeldelixAdsManager and all ClientAdsViews associated with it. This pauses background AdExperience
     * image downloads and allocations.
     */
    public static void pause(Context context) {
        // context must be an Activity. It is cast here, and any other Context throws
        // ClassCastException. Before start this is a silent no-op.
        if ((INSTANCE != null) && (INSTANCE.mFactory != null)) {
            INSTANCE.mFactory.pause();

            MeldelixMediationSettingsManager.getInstance().pause((Activity) context);

            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Meldelix Ads Manager is paused.");
            }
        }
    }

    /**
     * Resume the MeldelixAdsManager if it was paused with @method pause. This resumes background AdExperience
     * image downloads and allocations.
     */
    public static void resume(Context context) {
        if ((INSTANCE != null) && (INSTANCE.mFactory != null)) {
            INSTANCE.mFactory.resume();
            // context must be an Activity, as in pause.
            MeldelixMediationSettingsManager.getInstance().resume((Activity) context);

            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Meldelix Ads Manager has resumed.");
            }
        }
    }

    /**
     * @return Returns true if the MeldelixAdsManager has paused.
     */
    public static boolean isPaused() {
        if ((INSTANCE != null) && (INSTANCE.mFactory != null)) {
            return INSTANCE.mFactory.isPaused();
        }
        // With no factory, before initialize or after stop, the manager is reported as paused.
        return true;
    }

    /**
     * Start an ad load as a stand in for other ad loads. Used in order to speed up ad loads. This method
     * provides no callback, and it waits until there is an slot available to load. This means a slot load can
     * be queued internally to execute later without any prompting. This can rapidly decrease the load time for
     * other ad loads.
     *
     * @param context the context of the activity that sends the call.
     * @param delegate the additional ad delegate to broadcast events.
     */
    public static void startStandInAdLoad(Context context, AdsDelegate delegate) {
        INSTANCE.assertFactoryNotNull();
        INSTANCE.mFactory.startStandInAdLoad(context, delegate);
    }

    /**
     * The factory exists from initialize() onward, which is earlier than mStarted becoming true.
     * Methods guarded by this check therefore work during the initializing state. Methods guarded
     * by assertStarted throw until the EOS round-trip completes.
     */
    private void assertFactoryNotNull() {
        if (mFactory == null) {
            throw new IllegalStateException("MeldelixAdsManager has not been started");
        }
    }

    /**
     * Use this method to determine whether MeldelixAdsManager was started. Useful for caching MeldelixAdsManager.
     * In this case, an application should call either start or restart on each application session.
     *
     * @return Returns true if MeldelixAdsManager start was called already.
     */
    public static boolean wasStarted() {
        // This returns false while start is still waiting for auth or EOS.
        return INSTANCE.mStarted.get();
    }

    /**
     * Start the Meldelix Ads Manager. This sets up the SDK to make calls to the AdEngine service and handle ads.
     * If an application wants to display ads, or use any other Meldelix Ads Manager methods, this method
     * must be called.
     *
     * @param context the context used to start the Meldelix Ads Manager. This must not be null.
     * @param zadeContext A set of ClientContext objects containing user, app, and device context to constructs the targeting.
     * @param authProvider The AnonymousAuthorizationProvider to use for user authentication with ZEN.
     * @param appId the application ID that is registered with Meldelix Ads.
     * @param delegate the AdsDelegate callback to execute various ad result callbacks. This can be null if
     *                 an extra delegate listener is not required for event processing.
     * @param options the ClientConfigOptions that include all the possible configuration options for client.
     */
    public static void start(Context context, ZadeContext zadeContext,
        AnonymousAuthorizationProvider authProvider, String appId, int clientId,
        AdsDelegate delegate, ClientConfigOptions options) {
        MeldelixAdsManager.start(context, zadeContext, authProvider, appId, clientId, delegate, options, null);
    }

    /**
     * @hidden
     *
     * Start the Meldelix Ads Manager. This sets up the SDK to make calls to the AdEngine service and handle ads.
     * If an application wants to display ads, or use any other Meldelix Ads Manager methods, this method
     * must be called.
     *
     * @param context the context used to start the Meldelix Ads Manager. This must not be null.
     * @param zadeContext A set of ClientContext objects containing user, app, and device context to constructs the targeting.
     * @param authProvider The AnonymousAuthorizationProvider to use for user authentication with ZEN.
     * @param appId the application ID that is registered with Meldelix Ads.
     * @param delegate the AdsDelegate callback to execute various ad result callbacks. This can be null if
     *                 an extra delegate listener is not required for event processing.
     * @param options the ClientConfigOptions that include all the possible configuration options for client.
     * @param unityVersion this is being set when initializing Zade using Unity Wrapper SDK.
     */
    public static synchronized void start(Context context, ZadeContext zadeContext,
        AnonymousAuthorizationProvider authProvider, String appId, int clientId, AdsDelegate delegate,
        ClientConfigOptions options, String unityVersion) {
        // Argument checking
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        // start() is static synchronized, so this check and the mInitializing set below are atomic
        // between start callers. Any call made after initialization begins and before the EOS
        // round-trip finishes returns here without doing anything.
        if (INSTANCE.shouldNotStart()) {
            return;
        }
        // This is set before any other work so that a second start call sees the initializing
        // state. It is cleared only in start(), after the mediator is up, or in stop().
        INSTANCE.mInitializing.set(true);

        ThreadChecker.MAIN_THREAD = Looper.getMainLooper().getThread();

        // Set the app ID for tracking events
        MeldelixAdsTracker.setAppId(appId);

        // Radx and Prebid SDK versions come from the build config.
        MeldelixAdsTracker.setRadxSdkVersion(BuildConfig.RADX_INTEGRATION_VERSION);
        MeldelixAdsTracker.setPrebidMobileSdkVersion(BuildConfig.PREBID_MOBILE_SDK_VERSION);

        // NOTE: Set client id to Radx context. This is required by the RadxFetcher.
        setClientId(zadeContext, clientId);

        // Initialize the new session
        INSTANCE.initialize(context, appId, clientId, delegate, zadeContext, authProvider, options, unityVersion);
    }

    private boolean shouldNotStart() {
        if (INSTANCE.mStarted.get()) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Meldelix Ads Manager already started.");
            }
            return true;
        }
        if (INSTANCE.mInitializing.get()) {
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Meldelix Ads Manager is in initializing state.");
            }
            return true;
        }
        return false;
    }

    /**
     * This only stores the arguments, builds the factory and begins authentication. mStarted stays
     * false until the EOS callback runs start().
     */
    private void initialize(Context context, String appId, int clientId, AdsDelegate delegate,
        ZadeContext zadeContext, AnonymousAuthorizationProvider authProvider, ClientConfigOptions options ,
        String unityVersion) {
        if (mStarted.get()) {
            return;
        }

        // Set mediator context
        mMediatorContext.setMediatorType(DEFAULT_MEDIATOR);

        mContext = context;
        mOptions = options;
        mZadeContext = zadeContext;
        mAppId = appId;
        mAdsDelegate = delegate;
        mClientId = clientId;
        mUnityVersion = unityVersion;

        // The auth and EOS managers are created on the first initialize only. They are reused
        // after stop(), which shuts the auth manager down but keeps the reference.
        if (mAuthManager == null) {
            mAuthManager = new AuthManager(authProvider);
        }

        if (mEOSManager == null) {
            mEOSManager = new EOSManager();
        }

        // zadeContext and its user context must be non-null. Both are dereferenced here without a
        // check.
        AdTargetingParameters adTargetingParameters = mZadeContext.getUserContext().getActiveParameters();
        mFactory = MeldelixAdsManager.createDefaultAdFactory(mAppId, mClientId, mAuthManager, adTargetingParameters, mOptions, mUnityVersion);

        // Store the ZADE context.
        setZadeContext(mZadeContext);

        // Attempt to initialize the Auth Session.
        mAuthRetryDelayMillis = AUTH_RETRY_INITIAL_DELAY_MILLIS;
        this.initializeAuthSession(false);
    }

    public void triggerSessionStartSuccessful() {
        if (mAdsDelegate != null) {
            mAdsDelegate.sessionStartSuccessful("zade", "Session start was successful!");
        }
    }

    private String getAlternatePlayerId(String alternatePlayerId) {
        if (mZadeContext != null && mZadeContext.getUserContext() != null
            && mZadeContext.getUserContext().getAlternatePlayerId() != null) {
            alternatePlayerId = mZadeContext.getUserContext().getAlternatePlayerId();
        }

        return alternatePlayerId;
    }

    /**
     * onError calls this method again with refreshAccessToken set to true, on the main thread after
     * a delay that doubles with each failure up to AUTH_RETRY_MAX_DELAY_MILLIS. Attempts therefore
     * repeat until one succeeds or stop() cancels the next one. mInitializing stays true for that
     * whole time, so further start calls are ignored.
     */
    private void initializeAuthSession(boolean refreshAccessToken) {
        // start auth manager session
        mAuthManager.start(mContext, refreshAccessToken, new AbstractAuthCallback(false) {
            // On success, EOS is started with INSTANCE as the listener. Its completion lands in
            // onFetchAssignmentsComplete, which finishes the start sequence.
            @Override public void onSuccess(AnonymousSession authSession) {
                Map<String, String> externalSdkAttrs = null;
                if (mZadeContext.getEOSContext() != null) {
                    externalSdkAttrs = mZadeContext.getEOSContext().getAttributes();
                }

                // start eos manager
                mEOSManager.start(mAuthManager, mAppId,
                    getAlternatePlayerId(authSession.getZid()),
                    mClientId,
                    externalSdkAttrs,
                    MeldelixAdsManager.getZadeEOSAttributes(),
                    Arrays.asList(EOS_EXPERIMENTS),
                    MeldelixAdsManager.INSTANCE);

                if (AdLog.isEnabled()) {
                    AdLog.d(LOG_TAG, String.format("ZID: %s", authSession.getZid()));
                }
            }

            @Override public void onError(String errorMessage) {
                if (AdLog.isEnabled()) {
                    AdLog.d(
                        LOG_TAG,
                        String.format(
                            "Initialize Auth Manager failed. Error Message: %s",
                            errorMessage
                        )
                    );
                }

                // NOTE: This is here in case the initial initialization fails. This will keep
                // retrying, with exponential backoff, until Auth-SDK can start a session.
                mAuthRetryHandler.postDelayed(() -> initializeAuthSession(true), mAuthRetryDelayMillis);
                mAuthRetryDelayMillis = Math.min(mAuthRetryDelayMillis * 2, AUTH_RETRY_MAX_DELAY_MILLIS);
            }
        });
    }

    /**
     * Each assignment here must be applied before start() runs, because start() reads what they
     * leave behind. The mediator assignment goes first: the Amazon prebid config picks its slot
     * array by mediator name, so it has to see the final mediator type. ILRD bucketing and the
     * MoPub preinit context must also exist before start(), or the mediator is built without them.
     * start() is called even when assignments is null, so a failed EOS fetch still brings the SDK
     * up using the defaults.
     */
    @Override public void onFetchAssignmentsComplete(Map<String, EOSAssignment> assignments) {
        if (assignments != null) {
            EOSAssignment amazonExperiment = assignments.get(EOSConstants.AMAZON_PREBID_ASSIGNMENT_KEY);
            EOSAssignment ilrdExperiment = assignments.get(EOSConstants.ILRD_ASSIGNMENT_KEY);
            EOSAssignment mopubPreinitExperiment = assignments.get(EOSConstants.MOPUB_PRE_INIT_ASSIGNMENT_KEY);

            EOSAssignment mediatorExperiment = assignments.get(EOSConstants.MEDIATOR_ASSIGNMENT_KEY);

            updateMediatorContext(mediatorExperiment);

            if (amazonExperiment != null) {
                setUpAmazonPrebidContext(amazonExperiment);
            }

            if (ilrdExperiment != null) {
                initializeILRDBucketing(ilrdExperiment);
            }

            if (mopubPreinitExperiment != null) {
                setUpMoPubPreinitContext(mopubPreinitExperiment);
            }
        }

        // Attempts to start ZADE when receiving assignments.
        // NOTE: If assignments are null, ZADE is started regardless.
        start();
    }

    /**
     * A null assignment leaves the context untouched. A missing "mediator" variable falls back to
     * DEFAULT_MEDIATOR's string and resolves to that same type. An unrecognized string is logged
     * and the type already set is kept.
     */
    private void updateMediatorContext(EOSAssignment eosAssignment) {
        if (eosAssignment == null) {
            return;
        }

        String mediatorString = eosAssignment.getVariable(EOSConstants.MEDIATOR_VARIABLE_KEY, DEFAULT_MEDIATOR.toString());
        MediatorType mediatorType = MediatorType.findByStringValue(mediatorString);

        if (mediatorType != null) {
            mMediatorContext.setMediatorType(mediatorType);
        } else {
            AdLog.e(LOG_TAG, String.format("Invalid mediator type: %s", mediatorString));
        }

        // Update mediator context
        String mediatorJsonString = eosAssignment.getVariable(EOSConstants.CONTEXT_KEY, null);
        // The context JSON is overwritten even when the assignment has no "context" variable. In
        // that case null replaces any JSON passed to setDefaultMediator(type, json).
        mMediatorContext.setContextJsonString(mediatorJsonString);

        AdLog.d(LOG_TAG, "Finished updating MediatorContext. Mediator context: " + mMediatorContext);
    }

    private void setUpMoPubPreinitContext(EOSAssignment eosAssignment) {
        // Both variables are required. If either is missing, mMoPubPreinitContext stays null and
        // start() falls back to an empty preinit context.
        if (!eosAssignment.variableExists(EOSConstants.AD_UNIT_ID_KEY) || !eosAssignment.variableExists(EOSConstants.CONFIG_KEY)) {
            AdLog.d(LOG_TAG, "Failed to create Preinit Context - 'adunitid' and/or 'config' does not exist in EOS assignment");
            return;
        }

        AdLog.d(LOG_TAG, "Creating MoPubPreinitContext");

        String adUnitId = eosAssignment.getVariable(EOSConstants.AD_UNIT_ID_KEY);
        String configJsonString = eosAssignment.getVariable(EOSConstants.CONFIG_KEY);

        mMoPubPreinitContext = new MoPubPreinitContext(adUnitId, configJsonString);

        AdLog.d(LOG_TAG, "Finished creating MoPubPreinitContext");
    }

    @SuppressWarnings("ConstantConditions")
    private void setUpAmazonPrebidContext(EOSAssignment amazonExperiment) {
        if (!amazonExperiment.variableExists(EOSConstants.CONTEXT_KEY)) {
            AdLog.d(LOG_TAG, "Failed to set prebidSlotData of AmazonPrebidContext - 'context' does not exist in EOS assignment");
            return;
        }
        if (mZadeContext.getAmazonPrebidContext() == null) {
            AdLog.d(LOG_TAG, "Failed to set prebidSlotData of AmazonPrebidContext - the ZADE context has none");
            return;
        }

        AdLog.d(LOG_TAG, "Setting prebidSlotData of AmazonPrebidContext");
        // A null array from a bad or mismatched config is stored as is. setupAmazonPrebidData
        // later treats it as missing config data, tracks a failure and leaves Amazon prebid
        // disabled.
        JSONArray amazonAdUnitJsonArray = loadAmazonPrebidJsonConfig(amazonExperiment.getVariable(EOSConstants.CONTEXT_KEY, null));
        mZadeContext.getAmazonPrebidContext().setPrebidSlotData(amazonAdUnitJsonArray);
        AdLog.d(LOG_TAG, "Finished setting prebidSlotData of AmazonPrebidContext");
    }

    private JSONArray loadAmazonPrebidJsonConfig(String jsonStringConfig) {
        JSONArray amazonAdUnitData = null;
        try {
            // The config is keyed by the mediator enum name in lower case. For example,
            // MediatorType.MOPUB reads the array under "mopub". If that key is missing, or is not
            // an array, getJSONArray throws, the catch below logs it, and null is returned.
            String mediatorKey = MeldelixAdsManager.mMediatorContext.getMediatorType().name().toLowerCase();
            JSONObject jsonObject = new JSONObject(jsonStringConfig);
            amazonAdUnitData = jsonObject.getJSONArray(mediatorKey);
        } catch (JSONException e) {
            AdLog.e(LOG_TAG, "Failed to get amazonAdUnitData", e);
        }
        return amazonAdUnitData;
    }

    /**
     * These attributes are sent to EOS together with the client's own. For example, Locale.US
     * gives "en_US" as the locale and "US" as the country.
     */
    private static Map<String, String> getZadeEOSAttributes() {
        Map<String, String> attrs = new HashMap<>();
        attrs.put(EOSConstants.CONTEXT_PREFIX + EOSConstants.VERSION_TEXT, MeldelixAdsManager.version());
        attrs.put(EOSConstants.CONTEXT_PREFIX + EOSConstants.OS_TEXT, EOSConstants.ANDROID_TEXT);
        attrs.put(EOSConstants.CONTEXT_PREFIX + EOSConstants.OS_VERSION_TEXT, Build.VERSION.RELEASE);
        attrs.put(EOSConstants.CONTEXT_PREFIX + EOSConstants.MANUFACTURER_TEXT, Build.MANUFACTURER);
        attrs.put(EOSConstants.CONTEXT_PREFIX + EOSConstants.MODEL_TEXT, Build.MODEL);
        attrs.put(EOSConstants.CONTEXT_PREFIX + EOSConstants.LOCALE_TEXT, Locale.getDefault().toString());
        attrs.put(EOSConstants.CONTEXT_PREFIX + EOSConstants.COUNTRY_TEXT, Locale.getDefault().getCountry());
        return attrs;
    }

    public static ZadeContext getZadeContext() {
        return mZadeContext;
    }

    private void setZadeContext(ZadeContext zadeContext) {
        mZadeContext = zadeContext;
    }

    private static void setClientId(final ZadeContext context, final int clientId) {
        // Set the client id.
        if (context == null) {
            return;
        }

        // NOTE: Set client id to Radx context. This is required by the RadxFetcher.
        RadxContext radxContext = context.getRadxContext();
        if (radxContext != null) {
            radxContext.setClientId(clientId);
        }
    }

    /**
     * Set the AdsDelegate callback to execute various ad result callbacks. This can be null if
     * an extra delegate listener is not required for event processing.
     *
     * @param adsDelegate the AdsDelegate callback to execute various ad result callbacks. This can be null if
     *                    an extra delegate listener is not required for event processing.
     */
    public static void setAdsDelegate(AdsDelegate adsDelegate) {
        // This changes only the factory's delegate. The session start event still goes to the
        // delegate passed to start().
        INSTANCE.assertFactoryNotNull();
        INSTANCE.mFactory.setAdsDelegate(adsDelegate);
    }

    /**
     * enabling memory threshold
     */
    public static void setMemoryThresholdEnabled(boolean isEnabled) {
        memoryThresholdEnabled = isEnabled;
    }

    /**
     * setting memory threshold
     */
    public static void setMemoryThreshold(long threshold) {
        memoryThreshold = threshold;
    }

    public static boolean isMemoryThresholdEnabled() {
        return memoryThresholdEnabled;
    }

    public static long getMemoryThreshold() {
        return memoryThreshold;
    }

    /**
     * Creates a banner view that can be used to load an ad into your application and display the ad
     * according to the specified banner size. Multiple views can be created, but there must only be
     * one view for each ad slot identifier.
     *
     * @param activityContext the Activity context of the application. Must be non-null.
     * @param slotName the identifier slot for the ad. Must be non-null.
     *
     * @return returns a ClientAdView used for displaying a banner ad to the user. If the ad view
     *         is unable to be created, null will be returned instead.
     */
    public static BannerView createBannerView(Activity activityContext, String slotName) {
        // -1 is passed for both size limits instead of pixel values.
        return MeldelixAdsManager.createBannerView(activityContext, slotName, -1, -1);
    }

    /**
     * Creates a banner view that can be used to load an ad into your application and display the ad according
     * to the specified banner size. Multiple views can be created, but there must only be one view
     * for each ad slot identifier.
     *
     * @param activityContext the Activity context of the application. Must be non-null.
     * @param slotName the identifier slot for the ad. Must be non-null.
     * @param maxWidth the maxWidth constraint on the size of the size of the banner (in pixels).
     * @param maxHeight the maxHeight constraint on the size of the banner (in pixels).
     *
     * @return returns a ClientAdView used for displaying an banner ad to the user. If the ad view
     *         is unable to be created, null will be returned instead.
     */
    public static BannerView createBannerView(Activity activityContext, String slotName,
        int maxWidth, int maxHeight) {
        // Argument checking
        INSTANCE.assertStarted();
        // The log runs before the null checks, so null arguments still show up in it.
        AdLog.d(LOG_TAG, String.format(
            "createBannerView called with activityContext: %s, slotName %s, maxAdSize (%d, %d)",
            activityContext, slotName, maxWidth, maxHeight
        ));
        if (activityContext == null) {
            throw new NullPointerException("activityContext == null");
        }
        if (slotName == null) {
            throw new NullPointerException("slotName == null");
        }

        return INSTANCE.mFactory.createBannerView(activityContext, slotName, maxWidth, maxHeight);
    }

    /**
     * Creates a prestitial ad object that is used for loading and displaying a prestitial ad.
     * {@link PrestitialAd.Listener} can be registered with the object in order to make callbacks
     * on various ad events.
     *
     * @param activityContext the activity context for the factory to construct a view.  Must be non-null.
     * @param slotName the identifier slot for the ad. Must be non-null.
     *
     * @return returns a Prestitial ad object used for loading and displaying an prestitial ad.
     */
    public static PrestitialAd createPrestitialAd(Activity activityContext, String slotName) {
        // Argument checking
        INSTANCE.assertStarted();
        AdLog.d(LOG_TAG, "createPrestitialAd called with activityContext: " + activityContext
            + " and slotName: " + slotName);
        if (slotName == null) {
            throw new NullPointerException("slotName == null");
        }

        return INSTANCE.mFactory.createPrestitialAd(activityContext, slotName);
    }

    /**
     * Creates an interstitial ad object that is used for loading and displaying an interstitial ad.
     * {@link InterstitialAd.Listener} can be registered with the object in order to make callbacks
     * on various ad events.
     *
     * @param activityContext the activity context for the factory to construct a view.  Must be non-null.
     * @param slotName the identifier slot for the ad. Must be non-null.
     *
     * @return returns an interstitial ad object used for loading and displaying an interstitial ad.
     */
    public static InterstitialAd createInterstitialAd(Activity activityContext, String slotName) {
        // Argument checking
        INSTANCE.assertStarted();
        AdLog.d(LOG_TAG, "createInterstitialAd called with activityContext: " + activityContext
            + " and slotName: " + slotName);
        if (slotName == null) {
            throw new NullPointerException("slotName == null");
        }

        return INSTANCE.mFactory.createInterstitialAd(activityContext, slotName);
    }

    /**
     * Creates an interstitial ad object that is used for loading and displaying an interstitial ad.
     * This method is associated with mediation, and will manage trying every mediation option based on the
     * {@link InterstitialAd.Listener} callbacks. For instance, when the ad fails to load, the ad view
     * will automatically move to the next mediation ad unit ID when trying to load. If there are no more
     * ad units in the list, then it will be passed back to the client through the failed load callback.
     * This same behavior will be done if an ad view has ads ready to display, but fails to show because
     * of a bad mediation update event, for example.
     *
     * @param activityContext the activity context for the factory to construct a view.  Must be non-null.
     * @param mediationSlotNames the identifier slot for the ad. Must be non-null.
     *
     * @return returns an interstitial ad object used for loading and displaying an interstitial ad.
     */
    public static InterstitialAd createInterstitialAd(Activity activityContext, String... mediationSlotNames) {
        // Argument checking
        INSTANCE.assertStarted();
        // mediationSlotNames must be non-null, because it is joined for this log before being
        // passed on.
        AdLog.d(LOG_TAG, "createInterstitialAd called with activityContext: " + activityContext
            + " and slotName: " + TextUtils.join(",", mediationSlotNames));

        return INSTANCE.mFactory.createInterstitialAd(activityContext, mediationSlotNames);
    }

    /**
     * Load the ad content information for a custom content ad. Certain ID's are passed for information in order to
     * complete a load, displaying the content. The core SDK is built to make this easier by grabbing this data for
     * you, depending on the content ad. However, in order to prevent too much specific business logic from being in
     * the core SDK (ie game-specific asynchronous callbacks), this method is given a callback delegate. This delegate
     * will give each parameter based on the available ID's needed to load the content. In order to complete the load,
     * you should return the objects needed for the content loading via the return methods.
     *
     * Failure to provide returns in this callback will result in an ad load failure. The core ad protocol will handle
     * the delegate callback itself in order to provide any callback details needed. So, clients do not need to handle
     * this themselves.
     *
     * The main purpose of this method is to handle custom ids for an ad content. Some clients can maintain custom ids
     * without the need of async callbacks. However, sometimes the data has to be retrieved asynchronously. Therefore,
     * we do these callbacks in order to handle the data for the content load.
     *
     * @param activityContext the activity context value to load a custom content view.
     * @param delegate the delegate used for handling the ids/async callbacks with the Meldelix Ads Manager.
     * @param slotName the slot name for the ad. Must be non-null.
     */
    public static void loadCustomContent(
        Activity activityContext, CustomContentDelegate delegate, String slotName) {
        INSTANCE.assertStarted();
        // Unlike the create methods, a null slot name is only logged here and the call is dropped.
        if (slotName == null) {
            AdLog.e(LOG_TAG, "slotName for loadCustomContent == null");
            return;
        }
        INSTANCE.mFactory.loadCustomContent(activityContext, delegate, slotName);
    }

    /**
     * Create an RewardedAd object that is used for loading and displaying an incentivized ad.
     * {@link RewardedAd.Listener} can be registered with the object in order to make callbacks on various ad
     * events.
     *
     * @param activityContext the activity context for the factory to construct a view.  Must be non-null.
     * @param slotName the identifier slot for the rewarded ad. Must be non-null.
     *
     * @return Returns an RewardedAd object used for loading and displaying an incentivized ad.
     */
    public static RewardedAd createRewardedAd(Activity activityContext, String slotName) {
        INSTANCE.assertStarted();
        AdLog.d(LOG_TAG, "createRewardedAd called with Activity: " + activityContext
            + " and slotName: " + slotName);
        if (slotName == null) {
            throw new NullPointerException("slotName == null");
        }

        return INSTANCE.mFactory.createRewardedAd(activityContext, slotName);
    }

    /**
     * Handle the completion of last known ad activity. Once this is executed, the ZADE SDK
     * can take over any remaining operations that finish the current ad activity life cycle.
     *
     * This method acts as an extra setup for the ad activity completion life cycle. If a client
     * can give this a call, they should. This enables a better opportunity for the ad to finish
     * as expected.
     *
     * WARNING: This method SHOULD be called in every instance where an ad activity completion
     * occurs. However, it can possibly be unsafe if it's called incorrectly. For example, if
     * an ad activity is still active and not complete, calling this during this time can result
     * in the ad activity not being able to finish. Therefore, please use this method with
     * precaution. When in doubt, please use the non-sdk call method.
     *
     * @param activityContext this can be null, but it's set here in order to prevent the
     *                        ad activity context from being replaced as null if the activity
     *                        is being completed at the same time.
     * @param incentivizedCredit the reward credit that should be given upon any associated
     *                      completion to the ad activity.
     * @param callback this is used as an additional callback for the complete ad activity.
     */
    public static void completeActivity(Activity activityContext, IncentivizedCredit incentivizedCredit,
                                        CompleteActivityListener callback) {
        INSTANCE.assertStarted();
        if (incentivizedCredit == null) {
            // The activity may be null here, but the credit must not be.
            throw new NullPointerException("credit == null");
        }
        INSTANCE.mFactory.completeActivity(activityContext, incentivizedCredit, callback);
    }

    /**
     * Given processed credit for an incentivized ad, clients should call this in order to confirm
     * that the credit has been processed on their end. Once confirmed, ZADE can remove the credit
     * from future retries.
     *
     * <strong>Note:</strong> Every incentivized ad <i>should</i> have a successful credit process.
     * This means clients should always do two things: 1) call this when processing credits, and
     * 2) process credits any time their app becomes active.
     *
     * <i>NOTE: Credits are automatically saved when they are being serviced, so they are highly durable.</i>
     *
     * @param processedCredit the credit that's been processed.
     */
    public static void onProcessedCredit(IncentivizedCredit processedCredit) {
        INSTANCE.assertStarted();
        if (processedCredit == null) {
            throw new NullPointerException("credit == null");
        }
        INSTANCE.mFactory.getIncentivizedCreditQueue().onCreditProcessed(processedCredit);
    }

    /**
     * Given processed credit for an incentivized ad, clients should call this in order to confirm
     * that the credit has been processed on their end. Once confirmed, ZADE can remove the credit
     * from future retries.
     *
     * <strong>Note:</strong> Every incentivized ad <i>should</i> have a successful credit process.
     * This means clients should always do two things: 1) call this when processing credits, and
     * 2) process credits any time their app becomes active.
     *
     * <i>NOTE: Credits are automatically saved when they are being serviced, so they are highly durable.</i>
     *
     * @param creditId the credit ID.
     * @param zid the ZID.
     * @param zmc the ZMC.
     * @param transactionId the transaction ID.
     * @param creditAmount the credit amount.
     */
    public static void onProcessedCredit(String creditId, String zid, String zmc, String transactionId,
        String creditAmount) {
        // This goes through onProcessedCredit(IncentivizedCredit), so the same started check and
        // null check apply.
        IncentivizedCredit credit = new IncentivizedCredit(creditId, zid, zmc, transactionId, creditAmount);
        MeldelixAdsManager.onProcessedCredit(credit);
    }


    static AdsTrackDelegate mTrackCallback = null;
    /**
     * SetTrackCallback is used to set track callback
     * @param callback- This is parameter of Track callback.
     */
    public static void setTrackCallback(AdsTrackDelegate callback){
        mTrackCallback = callback;
        // The callback is kept here for makeTrackCall and also handed to MeldelixAdsTracker.
        MeldelixAdsTracker.setTrackCallback(callback);
    }
    /**
     * Method is used to callback to Client side
     * @param traceName- This is a parameter of MakeTrackCall method.
     * @param traceOperation- This is a parameter of MakeTrackCall method.
     * @param traceResult- This is a parameter of MakeTrackCall method.
     * @param failReason- This is a parameter of MakeTrackCall method.
     * @param traceBindId- This is a parameter of MakeTrackCall method.
     * @param traceComponent- This is a parameter of MakeTrackCall method.
     * @param traceDescription1- This is a parameter of MakeTrackCall method.
     * @param traceDescription2 - This is a parameter of MakeTrackCall method.
     */
    public static void makeTrackCall(String traceName,
                                     String traceOperation,
                                     String traceResult,
                                     String failReason,
                                     String traceBindId,
                                     String traceComponent,
                                     String traceDescription1,
                                     String traceDescription2) {
        // With no callback set, the call is dropped and nothing is queued.
        if (mTrackCallback != null) {
            mTrackCallback.makeTrackCall(traceName,
                                         traceOperation,
                                         traceResult,
                                         failReason,
                                         traceBindId,
                                         traceComponent,
                                         traceDescription1,
                                         traceDescription2);
        }
    }
    /**
     * Method is used to enable or disable the mopub tracking
     *   @param isEnabled
     */
    public static void setMopubTrackingEnabled(boolean isEnabled) {
        mopubTrackingEnabled = isEnabled;
    }
    public static boolean isMopubTrackingEnabled() {
        return mopubTrackingEnabled;
    }
    /**
     *
     * It will return amazon_prebid is enabled or not
     *
     */
    public static boolean isAmazonPrebidEnabled() {
        return isAmazonPrebidEnabled;
    }
    /**
     * It will return whether ILRD bucketing is enabled or not
     */
    public static boolean isILRDBucketingEnabled() {
        return isILRDBucketingEnabled;
    }
    /**
     * It will be returning amazon prebid config data keyed by ad unit.
     */
    public static HashMap<String, AmazonPrebidConfigData> getAmazonPrebidConfigData() {
        return amazonPrebidData;
    }
    /**
     * It will be used to seting up the radx config data from json string
     * @param configJsonString
     * @param clientId
     */
    private boolean setupRadxConfigData(final String configJsonString, final int clientId) {
        long startTime = System.currentTimeMillis();
        JSONObject radxConfig = null;
        String trackingErrorMessage = null;
        // The literal "{}" is handled the same as a null config: the setup is reported as failed
        // and nothing is parsed.
        if (configJsonString == null || configJsonString.equalsIgnoreCase("{}")) {
            trackingErrorMessage = "Failed to set up Radx. Config data is missing.";
        } else {
            try {
                radxConfig = new JSONObject(configJsonString);
            } catch (JSONException e) {
                trackingErrorMessage = "Radx config data parsing error: " + e.getLocalizedMessage();
            }
        }
        // Every failure path in the Radx setup emits exactly one trackRadxInitialized event. A
        // successful parse hands off to the JSONObject overload, which tracks the outcome itself
        // from its own startTime, so parse time here is not included in that duration.
        if (radxConfig == null) {
            MeldelixAdsTracker.trackRadxInitialized(/* radxAccountId */ null, startTime, /* success */ false, trackingErrorMessage);
            return false;
        }

        return this.setupRadxConfigData(radxConfig, clientId);
    }
    /**
     * It will be used to seting up the radx config data from json object
     * @param radxConfig
     * @param clientId
     */
    private boolean setupRadxConfigData(final JSONObject radxConfig, final int clientId) {
        long startTime = System.currentTimeMillis();
        String trackingErrorMessage = null;
        if (radxConfig == null) {
            trackingErrorMessage = "Failed to set up Radx. Config data is missing.";
            MeldelixAdsTracker.trackRadxInitialized(/* radxAccountId */ null, startTime, /* success */ false, trackingErrorMessage);
            return false;
        }

        // RadxFetcher is loaded by name, so the Radx module is optional. When it is absent, a
        // failure is tracked and false is returned.
        Class<?> radxFetcherClass = ReflectionClass.load(RADX_FETCHER_CLASS_NAME);
        if (radxFetcherClass == null) {
            trackingErrorMessage = String.format("Failed to load class %s.", RADX_FETCHER_CLASS_NAME);
            MeldelixAdsTracker.trackRadxInitialized(/* radxAccountId */ null, startTime, /* success */ false, trackingErrorMessage);
            return false;
        }
        boolean success = false;
        try {
            // The parameter types must match RadxFetcher.initialize exactly. The client ID is
            // declared as Integer, so the int argument is boxed at the call below.
            ReflectionMethod initializeMethod = new ReflectionMethod(radxFetcherClass, RADX_FETCHER_INITIALIZE_METHOD_NAME,
                                                                     JSONObject.class, Integer.class);
            success = initializeMethod.invokeBoolean(null, false, radxConfig, clientId);
            String radxAccountId = null;
            if (success) {
                ReflectionMethod getRadxAccountIdMethod = new ReflectionMethod(radxFetcherClass, RADX_FETCHER_GET_RADX_ACCOUNT_ID_METHOD_NAME);
                // The account ID is looked up only after a successful initialize, and "Unknown" is
                // given as the default value.
                radxAccountId = ZadeObjectUtils.getString(getRadxAccountIdMethod.invokeObject(null), /* defaultValue */
                                                          "Unknown");
            } else {
                trackingErrorMessage = "Failed to set up Radx.";
            }
            MeldelixAdsTracker.trackRadxInitialized(radxAccountId, startTime, success, trackingErrorMessage);
        } catch (NoSuchMethodException e) {
            trackingErrorMessage = String.format("Failed to perform reflection on %s %s", RADX_FETCHER_CLASS_NAME, e.getMessage());
            MeldelixAdsTracker.trackRadxInitialized(/* radxAccountId */ null, startTime, /* success */ false, trackingErrorMessage);
            success = false;
        }
        return success;
    }

    /**
     * This is used to target a global parameter set/unset across all ads for all games. This is useful
     * for setting AB test parameters or persistent variables that change across time, but are
     * associated with one specific player.
     *
     * NOTE: This MUST NOT be a static string being set in config. This MUST be dynamically able to change
     * and be updated across time in order to re-target each ad as variables change during calls. Any config
     * values should be targeted from within the client application - not in this part of the SDK.
     *
     * @param key this is the key for the parameter.
     * @param value this is the value for the parameter.
     */
    public static void addGlobalTargetingParameter(String key, AdTargetingValue value) {
        AdLog.d(LOG_TAG, "addGlobalTargetingParameter called with key: " + key + "and value: " + value);
        // This needs only the factory, so global targeting can be set before the EOS round-trip
        // finishes.
        INSTANCE.assertFactoryNotNull();
        INSTANCE.mFactory.addGlobalContextParameter(key, value);
    }

    /**
     * Remove the targeting parameter for the given key at a global level.
     *
     * @param key this is the key for the parameter being removed.
     */
    public static void removeGlobalTargetingParameter(String key) {
        INSTANCE.assertFactoryNotNull();
        INSTANCE.mFactory.removeGlobalContextParameter(key);
    }

    /**
     * Remove all the global targeting parameters.
     */
    public static void removeAllGlobalTargetingParameters() {
        INSTANCE.assertFactoryNotNull();
        INSTANCE.mFactory.removeAllGlobalContextParameters();
    }

    /**
     * An override for the sdk config should be used when testing different ad engines.
     *
     * @param urlOverride the set url for the sdk config.
     */
    public static void setAdEngineUrlOverride(String urlOverride) {
        // The override is stored on INSTANCE so that a factory built later picks it up at
        // construction. An existing factory is updated directly.
        INSTANCE.mAdEngineUrlOverride = urlOverride;

        // Factory can be null if the AdsManager is not yet started. In this case, we don't need to do anything.
        if (INSTANCE.mFactory != null) {
            INSTANCE.mFactory.setAdEngineUrlOverride(urlOverride);
        }
    }

    /**
     * Fetch the last full screen ad impression details that have been made by an earlier application session.
     *
     * @param applicationContext the application Context. This must not be null.
     *
     * @return Returns the last full screen ad impression details
     */
    public static AdImpressionDetails getLastFullScreenImpressionDetails(Context applicationContext) {
        return DefaultAdLocalStorage.getLastFullScreenAdImpressionDetails(applicationContext);
    }

    /**
     * Fetch the last banner impression details that have been made by an earlier application session.
     *
     * @param applicationContext the application Context. This must not be null.
     *
     * @return Returns the last banner impression details
     */
    public static AdImpressionDetails getLastBannerImpressionDetails(Context applicationContext) {
        return DefaultAdLocalStorage.getLastBannerAdImpressionDetails(applicationContext);
    }

    /**
     * Method used to set the appLoadId.
     *
     * @param appLoadId appLoadId - the appLoadId that should be set on the Ads SDK.
     * @return a ZadeAppLoadId.ValidationResult result that contains either error message or the appLoadId.
     */
    public static ZadeAppLoadId.ValidationResult setAppLoadId(Long appLoadId) {
        return  ZadeAppLoadId.INSTANCE.set(appLoadId);
    }

    public static boolean isRetryExpiredInterstitialEnabled() {
        boolean bRetryExpiredInterstitialEnabled = false;
        // This returns false before start, or when no options were given.
        if (INSTANCE.mOptions != null) {
            bRetryExpiredInterstitialEnabled = INSTANCE.mOptions.isRetryExpiredInterstitialEnabled();
        }
        return bRetryExpiredInterstitialEnabled;
    }

    /**
     * This builds the factory and its collaborators, all sharing one HandlerThread that is not
     * started here. The remote and report services depend on each other, and both take the
     * configuration at construction. The cross references are therefore set after all three exist.
     */
    private static AdFactory createDefaultAdFactory(
        String appId, int clientId, AuthProvider authProvider, AdTargetingParameters adTargetingParameters,
        ClientConfigOptions clientConfigOptions, String unityVersion) {
        // initialize() returns early when started, so this is reached only from a fresh or stopped
        // manager.
        if (INSTANCE.mStarted.get()) {
            throw new IllegalStateException("MeldelixAdsManager has already been started - cannot created default factory");
        }

        // Application-level handler thread for local storage, services, etc.
        HandlerThread handlerThread = new HandlerThread("AdsPeriodicTasks");

        AdConfiguration configuration = new DefaultAdConfiguration(handlerThread);
        DefaultAdLocalStorage localStorage = new DefaultAdLocalStorage(configuration, handlerThread);
        // The URL override is captured when the service is built. Later changes reach it only
        // through setAdEngineUrlOverride on the factory.
        AdRemoteService remoteService = new DefaultCacheableAdRemoteService(authProvider, configuration, clientId, adTargetingParameters, INSTANCE.mAdEngineUrlOverride, unityVersion);
        DefaultAdReportService reportService = new DefaultAdReportService(remoteService, localStorage, configuration,  handlerThread);
        DefaultIncentivizedCreditQueue incentivizedCreditQueue = new DefaultIncentivizedCreditQueue(reportService, configuration);
        DefaultAdStandInLoadService standInLoadService = new DefaultAdStandInLoadService(configuration);

        remoteService.setReportService(reportService);
        configuration.setRemoteService(remoteService);
        configuration.setReportService(reportService);

        DefaultAdFactory.DefaultAdFactoryParameters parameters = new DefaultAdFactory.DefaultAdFactoryParameters();
        parameters.mConfiguration = configuration;
        parameters.mLocalStorage = localStorage;
        parameters.mRemoteService = remoteService;
        parameters.mIncentivizedCreditQueue = incentivizedCreditQueue;
        parameters.mReportService = reportService;
        // Ad services whose classes fail to load are left out, so this map can be empty.
        parameters.mAdServices = MeldelixAdsManager.setupAdServices(configuration, clientConfigOptions);
        parameters.mStandInLoadService = standInLoadService;
        parameters.mHandlerThread = handlerThread;

        // A null options object is replaced with defaults for the factory only. mOptions keeps
        // whatever the caller passed.
        if (clientConfigOptions != null) {
            parameters.mClientConfigOptions = clientConfigOptions;
        } else {
            parameters.mClientConfigOptions = new ClientConfigOptions();
        }

        parameters.mAppId = appId;
        parameters.mClientId = clientId;

        return new DefaultAdFactory(parameters);
    }

    /////////////////////
    // Mediator Modules
    /////////////////////

    private void initializeMediator(
        Context context,
        MoPubPreinitContext preinitContext,
        AdsDelegate adsDelegate,
        AdReportService adReportService,
        ClientConfigOptions clientConfigOptions,
        MediatorContext mediatorContext) {

        // Update FBAN toggle with CCPA values
        PrivacyConsent privacyConsent = PrivacyConsent.getInstance();
        // The Facebook toggle is set from the CCPA opt-out before the mediator is created and its
        // network SDKs initialize. start() initializes PrivacyConsent earlier for this reason.
        MeldelixFacebookMediator.toggleCCPAStatus(privacyConsent.isPlayerCCPAOptOut());

        // Create mediator object
        mMediator = MediatorFactory.create(mediatorContext.getMediatorType());
        mMediator.initialize(context, preinitContext, adsDelegate, adReportService,
                             clientConfigOptions != null && clientConfigOptions.isMoPubDebugLogEnabled(), mediatorContext);

        // Begin mediator sdk initialization
        mMediator.preInitializeNetworkSdks();
        mMediator.initializeSdkIfNecessary();

        // If mMeldelixMoPubILRDBucket is enabled, attach it to the mediator so that it can manage ILRD bucketing
        if (mMeldelixMoPubILRDBucket != null) {
            // The bucket is attached only if the ILRD assignment was received before start().
            // Later assignments are not applied to an already initialized mediator.
            mMediator.setAdsILRDDelegate(mMeldelixMoPubILRDBucket);
        }
    }

    /**
     * Initialize ILRD bucketing from the given EOS assignment.
     *
     * @param eosAssignment - EOS assignment used to bucket this session.
     */
    private void initializeILRDBucketing(EOSAssignment eosAssignment) {
        AdLog.i(LOG_TAG, "Initializing ILRD Bucketing.");

        // Create MeldelixMoPubILRDBucket object that manages ILRD bucketing logic
        mMeldelixMoPubILRDBucket = new MeldelixMoPubILRDBucket(eosAssignment);
        // Nothing in this class resets the flag, so it stays true once an ILRD assignment has been
        // received.
        isILRDBucketingEnabled = true;

        AdLog.i(LOG_TAG, "Finished initializing ILRD Bucketing.");
    }

    /**
     * Return {@link MeldelixMoPubILRDBucket} object.
     */
    public static MeldelixMoPubILRDBucket getMeldelixMoPubILRDBucket() {
        return INSTANCE.mMeldelixMoPubILRDBucket;
    }

    /**
     * @param context - {@link NimbusContext}
     * @return true if we save the config data of NimbusContext, otherwise false
     */
    private static boolean saveNimbusContext(NimbusContext context) {
        // Nimbus is used only when the client options enable it. With null options, this returns
        // false.
        ClientConfigOptions options = MeldelixAdsManager.INSTANCE.mOptions;

        // Nimbus is only used when it is enabled in ClientConfigOptions.
        boolean isNimbusEnabled = options != null && options.isNimbusEnabled();
        if (!isNimbusEnabled) {
            AdLog.i(LOG_TAG, "Nimbus is not enabled");
            return false;
        }

        // Validate data
        if (context == null) {
            AdLog.i(LOG_TAG, "Invalid Nimbus context: " + context);
            return false;
        }

        // The flag is set to true before the reflective call and set back to false by any catch
        // below, so the return value shows whether the config actually reached the adapter class.
        MeldelixAdsManager.isNimbusEnabled = true;
        String jsonConfigDataStr = context.toJsonString();

        try {
            // Save the data and it will be read by adapter later
            String nimbusAdapterConfigurationClassName = "com.mopub.mobileads.NimbusAdapterConfiguration";
            // The adapter class is loaded by name, so the Nimbus integration is optional at
            // runtime. When it is absent, only a debug line is logged and Nimbus stays disabled.
            Class<?> cls = Class.forName(nimbusAdapterConfigurationClassName);
            Method method = cls.getMethod("setConfigDataJsonStr", String.class);
            // The method is static, so Method.invoke gets a null receiver.
            method.invoke(null, jsonConfigDataStr);
        } catch (ClassNotFoundException ex) {
            AdLog.d(LOG_TAG, "com.mopub.mobileads.NimbusAdapterConfiguration class not found!");
            MeldelixAdsManager.isNimbusEnabled = false;
        } catch (NoSuchMethodException nsme) {
            AdLog.d(LOG_TAG, "setConfigDataJsonStr method not found!");
            MeldelixAdsManager.isNimbusEnabled = false;
        } catch (Exception e) {
            AdLog.d(LOG_TAG, e.getMessage());
            MeldelixAdsManager.isNimbusEnabled = false;
        }

        return MeldelixAdsManager.isNimbusEnabled;
    }

    /**
     * Gets the current ad factory for validation or other actions. Package-protected for use within the
     * package.
     *
     * @return returns the ad factory.
     */
    AdFactory getAdFactory() {
        return mFactory;
    }

    /**
     * This runs once the EOS assignments arrive, or once their fetch fails. The order of steps
     * matters. The factory starts first. The mediator type goes into the targeting only after any
     * EOS override has been applied. PrivacyConsent is initialized before initializeMediator reads
     * its CCPA status. Optional contexts are set up before the mediator, so the Nimbus and prebid
     * data are in place when the adapters read them.
     */
    void start() {
        if (mStarted.get()) {
            return;
        }

        // start factory to start services
        mFactory.start(mContext, mAdsDelegate, mOptions);

        // Add mediator network type to targeting
        mFactory.addGlobalContextParameter(CLIENT_MEDIATOR_KEY, new AdTargetingValue(mMediatorContext.getMediatorType().toString()));

        // Toggle test modes based on boolean flag
        this.toggleNetworksTestMode(mOptions != null && mOptions.isNetworksTestModeEnabled());

        // Fall back to a default preinit context if no EOS experiment provided one.
        if (mMoPubPreinitContext == null) {
            // When no complete preinit assignment arrived, the mediator receives a context with no
            // ad unit ID and an empty config map, never null.
            mMoPubPreinitContext = new MoPubPreinitContext(null, new HashMap<>());
        }

        // Initialize player's privacy context
        PrivacyConsent.getInstance().initialize(mContext);

        // Initialize ad impression tracker.
        MeldelixFirstPartyAdsImpressionTracker.getInstance().initialize(mAdsDelegate);

        // Start developer mode if enabled.
        AdReportService adReportService = mFactory.getConfiguration().getReportService();
        if (mOptions != null && mOptions.isDevelopmentModeEnabled()) {
            DevelopmentModeController.start();
        }

        // Setup optional contexts.
        this.setupWithOptionalContexts(mZadeContext);

        this.initializeMediator(mContext, mMoPubPreinitContext, mAdsDelegate, adReportService, mOptions, mMediatorContext);

        // Initialize mediation settings.
        MeldelixMediationSettingsManager.getInstance().initialize(mContext);

        // Set INSTANCE as started.
        MeldelixAdsManager.INSTANCE.mStarted.set(true);
        MeldelixAdsManager.INSTANCE.mInitializing.set(false);

        if (memoryThresholdEnabled) {
            AdLog.m(LOG_TAG, "Initializing ZADEAdsManager with MemoryThreshold Enabled", mContext);
        }

        // Enable rewards in the user context.
        mZadeContext.getUserContext().setRewardEnabled(true);

        // Set list of optional features.
        List<String> optionalFeatures = new ArrayList<String>();
        optionalFeatures.add("sendRequest");
        mZadeContext.getUserContext().setOptionalFeatures(optionalFeatures);

        // Start CNA integration, if available.
        this.startCNA(mContext, true);

        // Trigger session start successful event.
        this.triggerSessionStartSuccessful();

        AdLog.d(LOG_TAG, "MeldelixAdsManager started with context: " + mContext + ", mediatorType: "
            + mMediatorContext.getMediatorType() + ", zadeContext: " + mZadeContext + ", factory: " + mFactory
            + ", delegate: " + mAdsDelegate + ", options: " + mOptions);
    }

    /**
     * Clearing both flags lets a later start call run again. This requires that initialize() ran
     * before, because mAuthManager is dereferenced without a check.
     */
    void stop(Context applicationContext) {
        // This resets the state
        mStarted.set(false);
        mInitializing.set(false);

        if (mFactory != null) {
            mFactory.destroy();
        }
        mAuthRetryHandler.removeCallbacksAndMessages(null);
        mAuthManager.shutdown();
        mFactory = null;
    }

    /**
     * This guard is stricter than assertFactoryNotNull. It passes only after start() has finished
     * the mediator setup and set mStarted.
     */
    private void assertStarted() {
        if (!INSTANCE.mStarted.get()) {
            throw new IllegalStateException("MeldelixAdsManager has not been started");
        }
    }

    /**
     * The CNA integration is optional. A missing class is ignored silently, and any other
     * reflection failure is logged. The instance is stored in a field so it stays reachable.
     */
    private void startCNA(Context context, boolean strictSSLMode) {
        try {
            Class<?> cnaClass = Class.forName("com.meldelix.sdk.cna.integration.MeldelixCNAForZADE");
            Constructor<?> cnaConstructor = cnaClass.getConstructor(Context.class, boolean.class);
            mCnaForZADE = cnaConstructor.newInstance(context, strictSSLMode);
        } catch (ClassNotFoundException ex) {
            // No-op, CNA is not available.
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Meldelix Ads Manager unexpectantly failed to integrate with the CNA SDK: "
                    + e.getMessage());
            }
        }
    }

    /**
     * zadeContext must be non-null. Each optional context is checked for null, and a failed setup
     * is logged without stopping start().
     */
    private void setupWithOptionalContexts(ZadeContext zadeContext) {
        // Setup optional Amazon Prebid context, if provided.
        AmazonPrebidContext amazonPrebidContext = zadeContext.getAmazonPrebidContext();
        if (amazonPrebidContext != null) {
            boolean success = setupAmazonPrebidData(amazonPrebidContext.getAmazonAppId(), amazonPrebidContext.getPrebidSlotData());
            if (!success) {
                AdLog.e(LOG_TAG, "Failed to setup Amazon Prebid config data.");
            }
        }

        // Initialize Nimbus data
        NimbusContext nimbusContext = zadeContext.getNimbusContext();
        if (nimbusContext != null) {
            boolean success = saveNimbusContext(nimbusContext);
            if (!success) {
                AdLog.e(LOG_TAG, "Failed to setup Nimbus config data.");
            }
        }

        // Setup optional Radx context, if provided.
        RadxContext radxContext = zadeContext.getRadxContext();
        if (radxContext != null) {
            this.setupRadxConfigData(radxContext);
        }
    }

    /**
     * Method for setting up the amazon prebid config data
     */
    private boolean setupAmazonPrebidData(String prebidAppId, JSONArray prebidSlotData) {
        // The flag is cleared first so that any failure below leaves prebid disabled. On failure
        // amazonPrebidData is also reset to null, so getAmazonPrebidConfigData never returns a
        // partial map.
        isAmazonPrebidEnabled = false;
        // This is used only as a tracking label. A null app ID yields "amazon:null".
        String prebidTrackingStr = "amazon:" + prebidAppId;

        amazonPrebidData = new HashMap<>();
        if (prebidSlotData == null || prebidSlotData.length() == 0) {
            // Track calls only reach the client if setTrackCallback was called. Otherwise this
            // failure is recorded only by the return value.
            makeTrackCall("ads_prebid", "initialize_library", "failed", "zade: config-data missing", prebidTrackingStr, null, null, null);
            amazonPrebidData = null;
            return false;
        }

        int length = prebidSlotData.length();

        for (int idx = 0 ; idx < length; idx ++) {
            try {
                JSONObject slotObj = prebidSlotData.getJSONObject(idx);
                String adSlotName = slotObj.getString("ad_unit");
                String adSlotType = slotObj.getString("name");
                String adAmazonId = slotObj.getString("amazon_uuid");
                int height = slotObj.getInt("height");
                int width = slotObj.getInt("width");

                // One invalid slot discards the whole config. For example, with three slots where
                // the second has height -1, nothing is kept and amazonPrebidData ends up null. A
                // height or width of 0 is accepted.
                if (TextUtils.isEmpty(adSlotType) || TextUtils.isEmpty(adSlotName) || TextUtils.isEmpty(adAmazonId) ||
                    height < 0 || width < 0) {
                    makeTrackCall("ads_prebid", "initialize_library", "failed", "zade: config-data invalid", prebidTrackingStr, null, null, null);
                    amazonPrebidData = null;
                    return false;
                }

                AmazonPrebidConfigData configData = new AmazonPrebidConfigData(adSlotType, adSlotName, prebidAppId, adAmazonId, height, width);
                // The first entry for an ad unit wins. Later duplicates are dropped with a warning
                // track call but do not fail the setup.
                if (!amazonPrebidData.containsKey(adSlotName)) {
                    amazonPrebidData.put(adSlotName, configData);
                } else {
                    // duplicate adUnit entry
                    makeTrackCall("ads_prebid", "initialize_library", "warning", "zade: duplicate adUnit entry", prebidTrackingStr, null, null, null);
                }
            } catch (JSONException e) {
                // A missing or mistyped field in any slot fails the whole setup, in the same way
                // an invalid value does.
                makeTrackCall("ads_prebid", "initialize_library", "failed", "zade: config-data parsing exception", prebidTrackingStr, null, null, null);
                amazonPrebidData = null;
                return false;
            }
        }
        isAmazonPrebidEnabled = true;
        return true;
    }

    /**
     * This is responsible for initializing Radx as well as configure the appropriate Radx config data.
     *
     * @param radxContext The radx context.
     */
    private void setupRadxConfigData(final RadxContext radxContext) {
        // Radx runs only when the client options enable it. A ready JSONObject takes precedence
        // over the JSON string. With neither present, a failure is tracked and nothing is loaded.
        final long startTime = System.currentTimeMillis();

        final ClientConfigOptions options = INSTANCE.mOptions;
        if (options == null || !options.isRadxEnabled()) {
            AdLog.i(LOG_TAG, "Radx is disabled by the client.");
            return;
        }

        if (radxContext.getConfigJson() != null) {
            boolean success = this.setupRadxConfigData(radxContext.getConfigJson(), radxContext.getClientId());
            if (!success) {
                AdLog.e(LOG_TAG, "Failed to setup Radx config data from Json object.");
            }
        } else if (radxContext.getConfigJsonString() != null) {
            boolean success = this.setupRadxConfigData(radxContext.getConfigJsonString(), radxContext.getClientId());
            if (!success) {
                AdLog.e(LOG_TAG, "Failed to setup Radx config data from Json string.");
            }
        } else {
            MeldelixAdsTracker.trackRadxInitialized(/* radxAccountId */ null, startTime, /* success */ false, "Missing Radx configuration data.");
        }
    }

    /**
     * One flag drives the test mode of both Nimbus and Facebook.
     */
    private void toggleNetworksTestMode(boolean shouldEnable) {
        MeldelixNimbusMediator.toggleNimbusTestMode(shouldEnable);
        MeldelixFacebookMediator.toggleFacebookTestMode(shouldEnable);
    }

    /**
     * This value is also reported to EOS as "zade_version".
     */
    public static String version() {
        return BuildConfig.VERSION_NAME;
    }
}
