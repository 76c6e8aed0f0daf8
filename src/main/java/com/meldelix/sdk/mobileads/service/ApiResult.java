package com.meldelix.sdk.mobileads.service;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * The outcome of an ApiCall.
 */
public class ApiResult {
    private final Object mData;

    public ApiResult(SimpleHttpResponse response) {
        mData = parse(response);
    }

    /**
     * The parsed JSON body (a JSONObject or a JSONArray), or null for a status outside 2xx or a
     * missing or invalid body.
     */
    public Object getData() {
        return mData;
    }

    private static Object parse(SimpleHttpResponse response) {
        if (response == null || response.getStatusCode() / 100 != 2 || response.getBody() == null) {
            return null;
        }
        try {
            Object data = new JSONTokener(response.getBody()).nextValue();
            // A bare string or number is not a JSON document.
            return (data instanceof String || data instanceof Number || data instanceof Boolean) ? null : data;
        } catch (JSONException e) {
            return null;
        }
    }
}
