package com.meldelix.sdk.mobileads.model;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiResult;

import org.json.JSONObject;

/**
 * The select-ads response: {"requestId", "unfulfilledBitmask", "lineItem"}. ad is null when the
 * response has no line item or could not be read.
 */
public class AdSlotResult extends ApiResult {
    public LineItem ad;
    public String requestId;
    public String serverUnfulfilledBitmask;

    public AdSlotResult(SimpleHttpResponse response) {
        super(response);
        Object data = getData();
        if (data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            requestId = json.isNull("requestId") ? null : json.optString("requestId");
            serverUnfulfilledBitmask = json.isNull("unfulfilledBitmask") ? null : json.optString("unfulfilledBitmask");
            JSONObject lineItem = json.optJSONObject("lineItem");
            if (lineItem != null) {
                ad = new LineItem(lineItem, requestId);
            }
        }
    }
}
