package com.ironsource.mediationsdk;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An optional network SDK that the application has: it records what the SDK hands it.
 */
public class IronSource {
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public static void setConsent(boolean consent) { CALLS.add("consent " + consent); }

    public static void onPause(Activity activity) { CALLS.add("pause"); }

    public static void onResume(Activity activity) { CALLS.add("resume"); }
}
