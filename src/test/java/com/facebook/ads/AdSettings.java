package com.facebook.ads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An optional network SDK that the application has: it records what the SDK hands it.
 */
public class AdSettings {
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public static void setDataProcessingOptions(String[] options, int country, int state) { CALLS.add("limited " + options[0]); }

    public static void setDataProcessingOptions(String[] options) { CALLS.add("unlimited"); }

    public static void setTestMode(boolean testMode) { CALLS.add("test mode " + testMode); }
}
