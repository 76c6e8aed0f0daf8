package com.mopub.mobileads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An optional network adapter that the application has: it records the config it is handed.
 */
public class NimbusAdapterConfiguration {
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public static void setConfigDataJsonStr(String json) { CALLS.add(json); }
}
