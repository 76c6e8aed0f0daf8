/*
 * Pushes the app's privacy consent choice to third-party ad network SDKs through reflection, so
 * this code works whether or not each network is bundled. setGDPRConsent reads the PrivacyConsent
 * status once, reduces it to a boolean, and passes it to one update method per network. Each
 * update method looks up that network's classes by name, builds the argument shape the network
 * expects (a boolean, an enum constant, a wrapper object, a JSON object or a metadata record) and
 * invokes it. initialize subscribes to a local broadcast so that consent is re-applied on every
 * change, and pause and resume forward lifecycle calls to IronSource only.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state, so the shared INSTANCE can serve every caller.
 */
public class MeldelixMediationSettingsManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final MeldelixMediationSettingsManager INSTANCE = new MeldelixMediationSettingsManager();

    private static final String LOG_TAG = MeldelixMediationSettingsManager.class.getSimpleName();

    /**
     * Each class and method name below is resolved with Class.forName or getDeclaredMethod at call
     * time; if a name no longer matches the bundled SDK, the update fails and is logged instead of
     * breaking the build.
     */
    private static final String APPLOVIN_GDPR_CLASS_NAME = "com.applovin.sdk.AppLovinPrivacySettings";
    private static final String APPLOVIN_GDPR_METHOD_NAME = "setHasUserConsent";

    private static final String CHARTBOOST_CLASS_NAME = "com.chartboost.sdk.Chartboost";
    private static final String CHARTBOOST_GDPR_CLASS_NAME = "com.chartboost.sdk.Privacy.model.GDPR";
    private static final String CHARTBOOST_DATA_USER_CONSENT_CLASS_NAME = "com.chartboost.sdk.Privacy.model.DataUseConsent";
    /**
     * The '$' is the Java binary name of a nested class, which is the form Class.forName needs for
     * the enum declared inside GDPR.
     */
    private static final String CHARTBOOST_GDPR_ENUM_CLASS_NAME = "com.chartboost.sdk.Privacy.model.GDPR$GDPR_CONSENT";
    /**
     * These strings must match enum constant names exactly, because they are looked up with
     * getDeclaredField.
     */
    private static final String CHARTBOOST_GDPR_ENUM_OPTED_IN = "BEHAVIORAL";
    private static final String CHARTBOOST_GDPR_ENUM_OPTED_OUT = "NON_BEHAVIORAL";
    private static final String CHARTBOOST_GDPR_METHOD_NAME = "addDataUseConsent";

    private static final String FYBER_GDPR_CLASS_NAME = "com.fyber.inneractive.sdk.external.InneractiveAdManager";
    private static final String FYBER_GDPR_METHOD_NAME = "setGdprConsent";

    private static final String INMOBI_CLASS_NAME = "com.inmobi.sdk.InMobiSdk";
    private static final String INMOBI_GDPR_CLASS_NAME = "com.google.ads.mediation.inmobi.InMobiConsent";
    private static final String INMOBI_GDPR_ENUM_SUBJECTED = "1";
    private static final String INMOBI_GDPR_METHOD_NAME = "updateGDPRConsent";

    private static final String IRONSOURCE_CLASS_NAME = "com.ironsource.mediationsdk.IronSource";
    private static final String IRONSOURCE_GDPR_METHOD_NAME = "setConsent";
    private static final String IRONSOURCE_PAUSE_METHOD_NAME = "onPause";
    private static final String IRONSOURCE_RESUME_METHOD_NAME = "onResume";

    private static final String UNITYADS_GDPR_CLASS_NAME = "com.unity3d.ads.metadata.MetaData";
    private static final String UNITYADS_GDPR_METHOD_NAME = "set";
    private static final String UNITYADS_GDPR_COMMIT_METHOD_NAME = "commit";
    private static final String UNITYADS_GDPR_CONSTANT_STRING = "gdpr.consent";

    private static final String VUNGLE_GDPR_CLASS_NAME = "com.vungle.mediation.VungleConsent";
    private static final String VUNGLE_GDPR_ENUM_CLASS = "com.vungle.warren.Vungle$Consent";
    private static final String VUNGLE_GDPR_ENUM_OPTED_IN = "OPTED_IN";
    private static final String VUNGLE_GDPR_ENUM_OPTED_OUT = "OPTED_OUT";
    private static final String VUNGLE_GDPR_METHOD_NAME = "updateConsentStatus";
    private static final String CONSENT_VERSION_MESSAGE = "";

    public static MeldelixMediationSettingsManager getInstance() {
        return INSTANCE;
    }

    void initialize(Context context) {
        // Re-applies consent to all networks whenever the consent status changes
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The application context is passed on so that network SDKs which keep a reference
                // do not hold on to a short-lived receiver context.
                MeldelixMediationSettingsManager.getInstance().setGDPRConsent(context.getApplicationContext());
            }
        };

        // Registers on the app-local broadcast bus, so only PrivacyConsent.CONSENT_CHANGED_ACTION
        // intents sent inside this app trigger a re-apply.
        IntentFilter intentFilter= new IntentFilter(PrivacyConsent.CONSENT_CHANGED_ACTION);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, intentFilter);
    }

    /**
     * Applies consent to every network and returns object unchanged; meldelixAdapterClass does not
     * affect the result.
     */
    Object setGDPRConsent(Class<?> meldelixAdapterClass, Object object, Context context) {
        // Delegates to the public overload, which reads the current consent itself; the arguments
        // passed here supply only the context.
        setGDPRConsent(context);
        return object;
    }

    /**
     * Reads consent once and hands the same boolean to every network, so all of them see one
     * consistent value. Checked reflection failures are caught inside each update method, so a
     * missing or changed network does not stop the ones after it.
     */
    public void setGDPRConsent(Context context) {
        boolean gdprConsentValue = getGDPRValueFromPrivacyConsent();
        updateAppLovinGDPRConsent(gdprConsentValue, context);
        updateChartboostGDPRConsent(gdprConsentValue, context);
        updateFyberGDPRConsent(gdprConsentValue);
        updateInMobiGDPRConsent(gdprConsentValue);
        updateIronSourceGDPRConsent(gdprConsentValue);
        updateUnityAdsGDPRConsent(gdprConsentValue, context);
        updateVungleGDPRConsent(gdprConsentValue);
    }

    private boolean getGDPRValueFromPrivacyConsent() {
        // Only an explicit Yes yields true; every other status, including one never set, is passed
        // to the networks as consent not granted.
        if (PrivacyConsent.getInstance().getStatus() != PrivacyConsent.Status.Yes) {
            return false;
        } else {
            return true;
        }
    }

    void updateAppLovinGDPRConsent(boolean gdprConsentValue, Context context) {
        try {
            Class<?> appLovinPrivacySettingsClass = Class.forName(APPLOVIN_GDPR_CLASS_NAME);
            // The lookup asks for the exact parameter types (boolean, Context); a static method
            // with any other signature is reported as NoSuchMethodException.
            Method setHasUserConsentMethod = appLovinPrivacySettingsClass.getDeclaredMethod(APPLOVIN_GDPR_METHOD_NAME, boolean.class, Context.class);
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Setting AppLovin GDPR consent to: " + gdprConsentValue);
            }
            // The null receiver works because the target is a static method.
            setHasUserConsentMethod.invoke(null, gdprConsentValue, context);
        } catch (ClassNotFoundException e) {
            // Class not found?  Publisher not using the SDK.
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to update AppLovin GDPR consent: " + e.getMessage());
            }
        }
    }

    void updateChartboostGDPRConsent(boolean gdprConsentValue, Context context) {
        try {
            // All four classes are resolved before anything is invoked, so if any one of them is
            // absent the update stops without a partial call.
            Class<?> chartboostClass = Class.forName(CHARTBOOST_CLASS_NAME);
            Class<?> gdprClass = Class.forName(CHARTBOOST_GDPR_CLASS_NAME);
            Class<?> dataUseConsentClass = Class.forName(CHARTBOOST_DATA_USER_CONSENT_CLASS_NAME);
            Class<?> gdprEnumClass = Class.forName(CHARTBOOST_GDPR_ENUM_CLASS_NAME);
            Method addDataUseConsentMethod = chartboostClass.getDeclaredMethod(CHARTBOOST_GDPR_METHOD_NAME, Context.class, dataUseConsentClass);

            String gdprConsentString = "";
            if (gdprConsentValue) {
                gdprConsentString = CHARTBOOST_GDPR_ENUM_OPTED_IN;
            } else {
                gdprConsentString = CHARTBOOST_GDPR_ENUM_OPTED_OUT;
            }
            // Chartboost takes consent as a GDPR object built from an enum constant, not as a
            // plain boolean.
            Constructor<?> gdprConstructor = gdprClass.getConstructor(gdprEnumClass);

            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Setting Chartboost GDPR consent to: " + gdprConsentString);
            }

            // Worked example: true selects "BEHAVIORAL", the field of that name is read from the
            // enum class, wrapped with new GDPR(constant), and passed to the static
            // addDataUseConsent(context, gdpr).
            addDataUseConsentMethod.invoke(null, context, gdprConstructor.newInstance(gdprEnumClass.getDeclaredField(gdprConsentString).get(null)));
        } catch (ClassNotFoundException e) {
            // Class not found?  Publisher not using the SDK.
        } catch (InstantiationException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | NoSuchFieldException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to update Chartboost GDPR consent: " + e.getMessage());
            }
        }
    }

    void updateFyberGDPRConsent(boolean gdprConsentValue) {
        try {
            Class<?> inneractiveAdManagerClass = Class.forName(FYBER_GDPR_CLASS_NAME);
            // Fyber takes the boolean directly, so no argument conversion is needed.
            Method setGdprConsentMethod = inneractiveAdManagerClass.getDeclaredMethod(FYBER_GDPR_METHOD_NAME, boolean.class);
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Setting Fyber GDPR consent to: " + gdprConsentValue);
            }
            setGdprConsentMethod.invoke(null, gdprConsentValue);
        } catch (ClassNotFoundException e) {
            // Class not found?  Publisher not using the SDK.
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to update Fyber GDPR consent: " + e.getMessage());
            }
        }
    }

    void updateInMobiGDPRConsent(boolean gdprConsentValue) {
        try {
            Class<?> inMobiSdkClass = Class.forName(INMOBI_CLASS_NAME);
            // The method is looked up on the InMobi consent class, while the JSON key comes from
            // the InMobiSdk class.
            Class<?> inMobiConsentClass = Class.forName(INMOBI_GDPR_CLASS_NAME);
            Method updateGDPRConsentMethod = inMobiConsentClass.getDeclaredMethod(INMOBI_GDPR_METHOD_NAME, JSONObject.class);

            JSONObject consent = new JSONObject();
            // The key is not hard-coded: it is whatever the static field IM_GDPR_CONSENT_AVAILABLE
            // holds at runtime, turned into a String, and it maps to the boolean consent.
            consent.put(String.valueOf(inMobiSdkClass.getDeclaredField("IM_GDPR_CONSENT_AVAILABLE").get(null)), gdprConsentValue);
            // The "gdpr" entry is always set to INMOBI_GDPR_ENUM_SUBJECTED, whatever the consent
            // value, so InMobi receives both the flag and the consent in one object.
            consent.put("gdpr", INMOBI_GDPR_ENUM_SUBJECTED);
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Setting InMobi GDPR consent to: " + gdprConsentValue);
            }
            // A single JSONObject carries both entries, so a key mismatch on either one is left
            // for InMobi to handle.
            updateGDPRConsentMethod.invoke(null, consent);
        } catch (ClassNotFoundException e) {
            // Class not found?  Publisher not using the SDK.
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NoSuchFieldException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to update InMobi GDPR consent: " + e.getMessage());
            }
        } catch (JSONException e) {
            AdLog.e(LOG_TAG, "Failed to create a JSON object for InMobi GDPR consent: " + e.getMessage());
        }
    }

    void updateIronSourceGDPRConsent(boolean gdprConsentValue) {
        try {
            Class<?> ironSourceClass = Class.forName(IRONSOURCE_CLASS_NAME);
            // IronSource's setConsent takes the same boolean every other network receives.
            Method setConsentMethod = ironSourceClass.getDeclaredMethod(IRONSOURCE_GDPR_METHOD_NAME, boolean.class);
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Setting IronSource GDPR consent to: " + gdprConsentValue);
            }
            setConsentMethod.invoke(null, gdprConsentValue);
        } catch (ClassNotFoundException e) {
            // Class not found?  Publisher not using the SDK.
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to update IronSource GDPR consent: " + e.getMessage());
            }
        }
    }

    /**
     * Only IronSource gets lifecycle forwarding; no other network is touched here.
     */
    public void pause(Context context) {
        pauseIronSource(context);
    }

    private void pauseIronSource(Context context) {
        try {
            Class<?> ironSourceClass = Class.forName(IRONSOURCE_CLASS_NAME);
            // The method is looked up by its Activity parameter, so IronSource receives the
            // Activity itself.
            Method pauseMethod = ironSourceClass.getDeclaredMethod(IRONSOURCE_PAUSE_METHOD_NAME, Activity.class);
            // If the context is not an Activity, the cast throws ClassCastException, which the
            // catch-all below logs along with any other failure.
            pauseMethod.invoke(null, (Activity) context);
        } catch (ClassNotFoundException e) {
            // Class not found?  Publisher not using the SDK.
        } catch (Exception e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to pause IronSource: " + e.getMessage());
            }
        }
    }

    /**
     * Mirrors pause, forwarding only to IronSource with the same Activity requirement.
     */
    public void resume(Context context) {
        resumeIronSource(context);
    }

    private void resumeIronSource(Context context) {
        try {
            Class<?> ironSourceClass = Class.forName(IRONSOURCE_CLASS_NAME);
            Method resumeMethod = ironSourceClass.getDeclaredMethod(IRONSOURCE_RESUME_METHOD_NAME, Activity.class);
            // As in pauseIronSource, a non-Activity context fails at the cast and is logged by the
            // broad catch below.
            resumeMethod.invoke(null, (Activity) context);
        } catch (ClassNotFoundException e) {
            // Class not found?  Publisher not using the SDK.
        } catch (Exception e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to resume IronSource: " + e.getMessage());
            }
        }
    }

    void updateUnityAdsGDPRConsent(boolean gdprConsentValue, Context context) {
        try {
            Class<?> unityMetaDataClass = Class.forName(UNITYADS_GDPR_CLASS_NAME);
            // Unity Ads consent is written to a new MetaData record bound to the context, not set
            // through a static call.
            Constructor<?> metaDataConstructor = unityMetaDataClass.getConstructor(Context.class);
            Object metaData = metaDataConstructor.newInstance(context);

            // getDeclaredMethod on the runtime class finds only methods declared on that exact
            // class; an inherited set(String, Object) would not be found and would be logged as
            // NoSuchMethodException.
            Method setMetaDataMethod = metaData.getClass().getDeclaredMethod(UNITYADS_GDPR_METHOD_NAME, String.class, Object.class);
            // The boolean is autoboxed to match the Object parameter and stored under the
            // "gdpr.consent" key.
            setMetaDataMethod.invoke(metaData, UNITYADS_GDPR_CONSTANT_STRING, gdprConsentValue);

            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Setting UnityAds GDPR consent to: " + gdprConsentValue);
            }

            // The set call only stages the value on the record; commit is what hands it to the
            // SDK, so skipping it would leave the consent unapplied.
            Method commitMetaDataMethod = metaData.getClass().getDeclaredMethod(UNITYADS_GDPR_COMMIT_METHOD_NAME);
            commitMetaDataMethod.invoke(metaData);
        } catch (ClassNotFoundException e) {
            // Class not found?  Publisher not using the SDK.
        } catch (InstantiationException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to update UnityAds GDPR consent: " + e.getMessage());
            }
        }
    }

    void updateVungleGDPRConsent(boolean gdprConsentValue) {
        try {
            Class<?> vungleConsentClass = Class.forName(VUNGLE_GDPR_CLASS_NAME);
            // The consent enum is a nested class and must be resolved separately, because it is
            // the first parameter type in the method lookup.
            Class<?> vungleConsentEnumClass = Class.forName(VUNGLE_GDPR_ENUM_CLASS);
            Method updateConsentStatusMethod = vungleConsentClass.getDeclaredMethod(VUNGLE_GDPR_METHOD_NAME, vungleConsentEnumClass, String.class);

            String gdprConsentString = "";
            // Worked example: false selects "OPTED_OUT", so the Vungle.Consent.OPTED_OUT constant
            // is passed.
            if (gdprConsentValue) {
                gdprConsentString = VUNGLE_GDPR_ENUM_OPTED_IN;
            } else {
                gdprConsentString = VUNGLE_GDPR_ENUM_OPTED_OUT;
            }

            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Setting Vungle GDPR consent to: " + gdprConsentString);
            }
            // The enum constant is read by name through a static field, and
            // CONSENT_VERSION_MESSAGE fills the required second String argument.
            updateConsentStatusMethod.invoke(null, vungleConsentEnumClass.getDeclaredField(gdprConsentString).get(null), CONSENT_VERSION_MESSAGE);
        } catch (ClassNotFoundException e) {
            // Class not found?  Publisher not using the SDK.
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NoSuchFieldException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to update Vungle GDPR consent: " + e.getMessage());
            }
        }
    }
}
