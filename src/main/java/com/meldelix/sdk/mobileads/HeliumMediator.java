/*
 * Starts the Helium SDK at most once per mediator instance, with the app id and signature read
 * from the mediator context.
 */
package com.meldelix.sdk.mobileads;

import com.chartboost.heliumsdk.HeliumSdk;
import com.meldelix.sdk.mobileads.mediator.Mediator;
import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mediation through Helium: starts the Helium SDK with the app id and signature of the mediator
 * context JSON ({"appId": ..., "appSignature": ...}).
 */
public class HeliumMediator extends Mediator {
    private static final String LOG_TAG = HeliumMediator.class.getSimpleName();
    private boolean mSdkStarted;

    @Override
    public void initializeSdkIfNecessary() {
        if (mSdkStarted) {
            return;
        }
        // The flag is set before the start, so later calls return at once even when this start
        // fails.
        mSdkStarted = true;
        String appId = null;
        String appSignature = null;
        String contextJson = mMediatorContext.getContextJsonString();
        // A missing or malformed context, or a missing key, leaves the value null, and the SDK is
        // still started with it.
        if (contextJson != null) {
            try {
                JSONObject context = new JSONObject(contextJson);
                appId = context.optString("appId", null);
                appSignature = context.optString("appSignature", null);
            } catch (JSONException e) {
                AdLog.e(LOG_TAG, "Invalid Helium mediator context", e);
            }
        }
        // The start result is only logged; a failure is not retried.
        HeliumSdk.start(mContext, appId, appSignature, error -> {
            if (error != null) {
                AdLog.e(LOG_TAG, "Helium SDK failed to start: " + error.getMessage());
            }
        });
    }
}
