package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;

/**
 * The SDK's local store: the event database, opened when the factory starts, and the details of the
 * last impressions, kept in SharedPreferences so that a later session can read them.
 */
public class DefaultAdLocalStorage {
    private static final String PREFERENCES_NAME = "com.meldelix.sdk.mobileads.impressions";
    private static final String FULL_SCREEN_PREFIX = "fullScreen.";
    private static final String BANNER_PREFIX = "banner.";

    private Context mContext;
    private ZMobileAdsDatabase mDatabase;

    /**
     * @param handlerThread the thread that the report service uses this store on.
     */
    public DefaultAdLocalStorage(AdConfiguration configuration, HandlerThread handlerThread) {
    }

    void start(Context context) {
        mContext = context.getApplicationContext();
        mDatabase = new ZMobileAdsDatabase(mContext);
    }

    /**
     * Opens the event database in a transaction; the caller closes it.
     */
    ZMobileAdsDatabase openDatabase() {
        return mDatabase.open();
    }

    void saveLastImpressionDetails(AdImpressionDetails details, boolean banner) {
        String prefix = banner ? BANNER_PREFIX : FULL_SCREEN_PREFIX;
        mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putString(prefix + "adSlotName", details.getAdSlotName())
            .putString(prefix + "impressionId", details.getImpressionId())
            .putString(prefix + "networkType", details.getNetworkType())
            .putLong(prefix + "timestamp", details.getTimestamp())
            .apply();
    }

    /**
     * @return the details of the last full screen impression, or null when there was none.
     */
    public static AdImpressionDetails getLastFullScreenAdImpressionDetails(Context context) {
        return readLastImpressionDetails(context, FULL_SCREEN_PREFIX);
    }

    /**
     * @return the details of the last banner impression, or null when there was none.
     */
    public static AdImpressionDetails getLastBannerAdImpressionDetails(Context context) {
        return readLastImpressionDetails(context, BANNER_PREFIX);
    }

    private static AdImpressionDetails readLastImpressionDetails(Context context, String prefix) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (!preferences.contains(prefix + "impressionId")) {
            return null;
        }
        return new AdImpressionDetails(preferences.getString(prefix + "adSlotName", null),
            preferences.getString(prefix + "impressionId", null), preferences.getString(prefix + "networkType", null),
            preferences.getLong(prefix + "timestamp", 0L));
    }
}
