/* Stand-in for the MoPub SDK class of this name (the SDK is discontinued): only the members this project calls. Initialization happens locally; no server is reached. */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * SDK entry point; records the configuration it was initialized with.
 */
public class MoPub {
    private static volatile boolean sInitialized;
    private static volatile SdkConfiguration sConfiguration;

    /**
     * Stores the configuration and posts onInitializationFinished to the main looper.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     SdkInitializationListener listener) {
        sConfiguration = configuration;
        sInitialized = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
        }
    }

    public static boolean isSdkInitialized() {
        return sInitialized;
    }

    /**
     * The configuration of the last initializeSdk call, null before one.
     */
    public static SdkConfiguration getSdkConfiguration() {
        return sConfiguration;
    }
}
