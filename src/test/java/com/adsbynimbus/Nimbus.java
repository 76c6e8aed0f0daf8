package com.adsbynimbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An optional network SDK that the application has: it records what the SDK hands it.
 */
public class Nimbus {
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public static void setTestMode(boolean testMode) { CALLS.add("test mode " + testMode); }
}
