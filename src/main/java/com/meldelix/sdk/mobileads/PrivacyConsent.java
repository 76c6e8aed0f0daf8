/*
 * Holds one process-wide consent state behind synchronized accessors. Until initialize supplies a
 * context, setters only change memory and raise mChangedBeforeInitialize. initialize then either
 * persists and broadcasts those early values or loads the stored ones. After initialize, each
 * setter writes both values to private shared preferences and sends the local broadcast.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The player's GDPR consent and CCPA opt-out. A change is stored and announced with the local
 * broadcast CONSENT_CHANGED_ACTION, upon which the mediation settings reach the network SDKs.
 */
public class PrivacyConsent {
    public static final String CONSENT_CHANGED_ACTION = "com.meldelix.ads.consent.changed";
    private static final String PREFERENCES_NAME = "com.meldelix.sdk.mobileads.privacy";
    private static final String STATUS_KEY = "status";
    private static final String CCPA_OPT_OUT_KEY = "ccpaOptOut";
    private static final PrivacyConsent INSTANCE = new PrivacyConsent();

    public enum Status { Unknown, Yes, No }

    private Context mContext;
    private Status mStatus = Status.Unknown;
    private boolean mPlayerCCPAOptOut;
    /**
     * True once a setter ran before initialize: those values are then stored, not replaced.
     */
    private boolean mChangedBeforeInitialize;

    private PrivacyConsent() {
    }

    public static PrivacyConsent getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the stored values.
     */
    public synchronized void initialize(Context context) {
        mContext = context.getApplicationContext();
        // Persists and broadcasts the early values now. Skipping the preference read keeps them in
        // memory.
        if (mChangedBeforeInitialize) {
            onChanged();
            return;
        }
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The stored string is the enum name that onChanged writes. With nothing stored, it falls
        // back to Unknown.
        mStatus = Status.valueOf(preferences.getString(STATUS_KEY, Status.Unknown.name()));
        mPlayerCCPAOptOut = preferences.getBoolean(CCPA_OPT_OUT_KEY, false);
    }

    public synchronized Status getStatus() {
        return mStatus;
    }

    public synchronized void setStatus(Status status) {
        mStatus = status;
        onChanged();
    }

    public synchronized boolean isPlayerCCPAOptOut() {
        return mPlayerCCPAOptOut;
    }

    public synchronized void setPlayerCCPAOptOut(boolean optOut) {
        mPlayerCCPAOptOut = optOut;
        onChanged();
    }

    private void onChanged() {
        // Without a context nothing can be stored or broadcast, so the change is only flagged for
        // initialize to handle.
        if (mContext == null) {
            mChangedBeforeInitialize = true;
            return;
        }
        // Both values are written in one edit, so the stored pair stays matched. apply writes
        // asynchronously.
        mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putString(STATUS_KEY, mStatus.name())
            .putBoolean(CCPA_OPT_OUT_KEY, mPlayerCCPAOptOut)
            .apply();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(CONSENT_CHANGED_ACTION));
    }
}
