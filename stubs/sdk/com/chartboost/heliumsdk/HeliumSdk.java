/* Stand-in for the Chartboost Helium SDK class of this name: only the members this project calls. Starting happens locally; no server is reached. */
package com.chartboost.heliumsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * SDK entry point; starts when given an app id and an app signature.
 */
public class HeliumSdk {
    private static volatile boolean sStarted;
    private static volatile String sAppId;

    /**
     * Told whether the SDK started: a null error on success.
     */
    public interface HeliumSdkListener {
        void didInitialize(Error error);
    }

    /**
     * Starts the SDK unless the app id or signature is empty; the result is posted to the main
     * looper.
     */
    public static void start(Context context, String appId, String appSignature,
                             HeliumSdkListener listener) {
        final Error error;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)) {
            error = new Error("Helium needs an app id and an app signature to start.");
        } else {
            sAppId = appId;
            sStarted = true;
            error = null;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.didInitialize(error));
        }
    }

    public static boolean isStarted() {
        return sStarted;
    }

    /**
     * The app id of the last successful start, null before one.
     */
    public static String getAppId() {
        return sAppId;
    }
}
