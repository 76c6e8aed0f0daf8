/*
 * Holds the MoPub preinit ad unit id and a map of adapter settings, either given directly or
 * parsed from JSON. MoPubMediator reads both: the id seeds the SDK configuration, and each map
 * entry becomes one mediated network configuration.
 */
package com.meldelix.sdk.mobileads.config;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MoPub preinit ad unit id and the network adapter config: adapter class name -> {key: value}.
 */
public class MoPubPreinitContext {
    private static final String LOG_TAG = MoPubPreinitContext.class.getSimpleName();

    private final String mAdUnitId;
    private final Map<String, Map<String, String>> mConfig;

    /**
     * Parses configJson, a JSON object of objects. Invalid JSON is logged and gives an empty map.
     */
    public MoPubPreinitContext(String adUnitId, String configJson) {
        mAdUnitId = adUnitId;
        mConfig = parseConfig(configJson);
    }

    /**
     * The map is kept as given, with no copy or check.
     */
    public MoPubPreinitContext(String adUnitId, Map<String, Map<String, String>> config) {
        mAdUnitId = adUnitId;
        mConfig = config;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public Map<String, Map<String, String>> getConfig() {
        return mConfig;
    }

    private static Map<String, Map<String, String>> parseConfig(String configJson) {
        Map<String, Map<String, String>> config = new HashMap<>();
        try {
            // Both levels iterate keys in the JSON object's own order, which the HashMap results
            // do not keep.
            JSONObject json = new JSONObject(configJson);
            Iterator<String> adapters = json.keys();
            while (adapters.hasNext()) {
                String adapter = adapters.next();
                // getJSONObject throws when an adapter's value is not an object, e.g. {"A":"x"}.
                // That lands in the catch and empties the whole map.
                JSONObject adapterJson = json.getJSONObject(adapter);
                Map<String, String> values = new HashMap<>();
                Iterator<String> keys = adapterJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, adapterJson.getString(key));
                }
                config.put(adapter, values);
            }
        } catch (JSONException e) {
            AdLog.e(LOG_TAG, "Invalid MoPub preinit config: " + configJson, e);
            // Clearing drops entries parsed before the error, so a partly valid config gives an
            // empty map rather than a partial one.
            config.clear();
        }
        return config;
    }

    @Override
    public String toString() {
        return "MoPubPreinitContext{adUnitId=" + mAdUnitId + ", config=" + mConfig + "}";
    }
}
