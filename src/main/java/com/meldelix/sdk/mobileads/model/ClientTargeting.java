package com.meldelix.sdk.mobileads.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * A line item's client-side targeting: names that must carry the given values.
 */
public class ClientTargeting {
    private final Map<String, String> mValues = new HashMap<>();

    public ClientTargeting(JSONObject json) {
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            mValues.put(name, json.optString(name));
        }
    }

    /**
     * True when every name is in params with a value whose string form equals the targeted one.
     */
    public boolean evaluate(Map<String, Object> params) {
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            if (!params.containsKey(entry.getKey())
                || !String.valueOf(params.get(entry.getKey())).equals(entry.getValue())) {
                return false;
            }
        }
        return true;
    }
}
