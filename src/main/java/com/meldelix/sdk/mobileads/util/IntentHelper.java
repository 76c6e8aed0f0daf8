/*
 * Opens a URL in whatever activity handles a view intent, and reports through its return value
 * whether anything was started.
 */
package com.meldelix.sdk.mobileads.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Intent helpers.
 */
public final class IntentHelper {
    private static final String LOG_TAG = IntentHelper.class.getSimpleName();

    private IntentHelper() {}

    /**
     * Opens url in a browser. Returns false for an empty url or when no activity handles it.
     */
    public static boolean launchBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Android requires a new task when an activity is started from a context that is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            AdLog.e(LOG_TAG, "No activity to open " + url);
            return false;
        }
    }
}
