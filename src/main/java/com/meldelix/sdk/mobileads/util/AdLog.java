package com.meldelix.sdk.mobileads.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.meldelix.sdk.mobileads.BuildConfig;

/**
 * The SDK's log. Verbose, debug, info and memory lines are written only while enabled; errors are
 * always written. Enabled by default in debug builds.
 */
public final class AdLog {
    private static volatile boolean sEnabled = BuildConfig.DEBUG;

    private AdLog() {}

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void v(String tag, String msg) {
        if (sEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /**
     * Logs msg with the device's available memory (as ActivityManager reports it) at info level.
     */
    public static void m(String tag, String msg, Context context) {
        if (!sEnabled) {
            return;
        }
        String memory = "unknown";
        ActivityManager activityManager = context == null ? null
            : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            memory = memoryInfo.availMem + " bytes" + (memoryInfo.lowMemory ? " (low)" : "");
        }
        Log.i(tag, msg + ", available memory: " + memory);
    }
}
