/*
 * Stores each credit as JSON text under its credit id, so a credit survives a restart until
 * onCreditProcessed removes it and reports it. start must run first, because it opens the
 * preferences that serviceCredit and onCreditProcessed use, and it hands every stored credit to
 * the delegate again. Saving a second credit with the same id replaces the stored one.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every serviced credit in SharedPreferences until the application confirms it as
 * processed. Credits still kept when the factory starts are handed to the AdsDelegate again.
 */
public class DefaultIncentivizedCreditQueue {
    private static final String LOG_TAG = DefaultIncentivizedCreditQueue.class.getSimpleName();
    private static final String PREFERENCES_NAME = "com.meldelix.sdk.mobileads.credits";

    private final DefaultAdReportService mReportService;
    private SharedPreferences mPreferences;
    private AdsDelegate mAdsDelegate;

    public DefaultIncentivizedCreditQueue(DefaultAdReportService reportService, AdConfiguration configuration) {
        mReportService = reportService;
    }

    void start(Context context, AdsDelegate adsDelegate) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mAdsDelegate = adsDelegate;
        // Values are cast to String because serviceCredit writes each credit as a JSON string.
        for (Object json : mPreferences.getAll().values()) {
            try {
                deliver(IncentivizedCredit.fromJSON(new JSONObject((String) json)));
            } catch (JSONException e) {
                // An entry that does not parse is only logged; its entry is not removed here.
                AdLog.e(LOG_TAG, "Dropping a stored credit that does not parse", e);
            }
        }
    }

    void setAdsDelegate(AdsDelegate adsDelegate) {
        mAdsDelegate = adsDelegate;
    }

    /**
     * Saves the credit, then hands it to the AdsDelegate.
     */
    public void serviceCredit(IncentivizedCredit credit) {
        // apply writes to disk in the background, and the credit is saved before delivery.
        mPreferences.edit().putString(credit.getCreditId(), credit.toJSON().toString()).apply();
        deliver(credit);
    }

    public void onCreditProcessed(IncentivizedCredit credit) {
        mPreferences.edit().remove(credit.getCreditId()).apply();
        mReportService.reportCreditProcessed(credit);
    }

    private void deliver(IncentivizedCredit credit) {
        // With no delegate set, delivery is skipped, but the credit stays stored for the next
        // start.
        if (mAdsDelegate != null) {
            mAdsDelegate.onIncentivizedCredit(credit);
        }
    }
}
