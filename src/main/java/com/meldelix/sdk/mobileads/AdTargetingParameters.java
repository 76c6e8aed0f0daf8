package com.meldelix.sdk.mobileads;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named targeting values, kept in insertion order. Synchronized, since select-ads requests read
 * them from a network thread.
 */
public class AdTargetingParameters {
    private final Map<String, AdTargetingValue> mParameters = new LinkedHashMap<>();

    public AdTargetingParameters() {}

    public synchronized void add(String name, AdTargetingValue value) {
        mParameters.put(name, value);
    }

    public synchronized void remove(String name) {
        mParameters.remove(name);
    }

    public synchronized void removeAll() {
        mParameters.clear();
    }

    /**
     * Puts each parameter into map as name -> value string.
     */
    public synchronized void addToMap(Map<String, Object> map) {
        for (Map.Entry<String, AdTargetingValue> entry : mParameters.entrySet()) {
            AdTargetingValue value = entry.getValue();
            map.put(entry.getKey(), value == null ? null : value.getValue());
        }
    }

    @Override
    public synchronized String toString() {
        return mParameters.toString();
    }
}
