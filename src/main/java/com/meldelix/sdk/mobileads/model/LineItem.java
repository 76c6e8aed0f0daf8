/*
 * Reads one line item object from a select-ads response into fixed fields, its contents list, its
 * optional client targeting and its optional localization map. The request id is not in this
 * object; the caller supplies it, as AdSlotResult does with the response's top-level "requestId".
 * Missing or malformed parts never throw: numbers fall back to 0, strings and enums to null, and
 * unreadable content entries are skipped.
 */
package com.meldelix.sdk.mobileads.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad chosen by the ad engine for one select-ads request, read from its line item JSON.
 */
public class LineItem {
    /**
     * Constant names are matched exactly, so a server value must use this same capitalisation.
     */
    public enum AdSlotType { Interstitial, Rewarded, Banner, Prestitial, CustomContent }

    private final long mLineItemId;
    private final long mCreativeId;
    private final String mImpressionId;
    private final String mRequestId;
    private final String mAdSlotName;
    private final AdSlotType mAdSlotType;
    private final double mCPM;
    private final String mRedirectURL;
    /**
     * Filled only by the constructor, so its order is the JSON order of the "contents" array.
     */
    private final List<AdContent> mAdContents = new ArrayList<>();
    private final ClientTargeting mClientTargeting;
    private final Map<String, String> mWatchToEarnLocalizationMap;
    private final String mZmc;
    private final String mCreditAmount;

    /**
     * Missing strings are null, missing numbers 0, and an unknown or missing "adSlotType" gives a
     * null type.
     */
    public LineItem(JSONObject json, String requestId) {
        // Stored as given, so a response without "requestId" yields a line item whose request id
        // is null.
        mRequestId = requestId;
        mLineItemId = json.optLong("lineItemId");
        mCreativeId = json.optLong("creativeId");
        mImpressionId = getString(json, "impressionId");
        mAdSlotName = getString(json, "adSlotName");
        // The match is case-sensitive: "Banner" gives Banner, while "banner" or an unknown name
        // gives a null type.
        mAdSlotType = parseAdSlotType(getString(json, "adSlotType"));
        // A missing or non-numeric "cpm" gives 0.0 instead of NaN because of the explicit
        // fallback.
        mCPM = json.optDouble("cpm", 0);
        mRedirectURL = getString(json, "redirectUrl");
        mZmc = getString(json, "zmc");
        mCreditAmount = getString(json, "creditAmount");

        JSONArray contents = json.optJSONArray("contents");
        if (contents != null) {
            for (int i = 0; i < contents.length(); i++) {
                // optJSONObject returns null for an entry that is not an object, so an entry such
                // as a number or a string is skipped without an exception.
                JSONObject content = contents.optJSONObject(i);
                if (content != null) {
                    mAdContents.add(new AdContent(content));
                }
            }
        }

        JSONObject targeting = json.optJSONObject("clientTargeting");
        // Null when the key is missing or not an object; hasClientTargeting checks this field.
        mClientTargeting = targeting == null ? null : new ClientTargeting(targeting);

        JSONObject localization = json.optJSONObject("watchToEarnLocalization");
        // Absence is kept as null, which differs from a present but empty object giving an empty
        // map.
        if (localization == null) {
            mWatchToEarnLocalizationMap = null;
        } else {
            mWatchToEarnLocalizationMap = new HashMap<>();
            Iterator<String> keys = localization.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A key whose value is JSON null is still stored, mapped to null, so containsKey
                // and get can disagree for it.
                mWatchToEarnLocalizationMap.put(key, getString(localization, key));
            }
        }
    }

    public long getLineItemId() {
        return mLineItemId;
    }

    public long getCreativeId() {
        return mCreativeId;
    }

    public String getImpressionId() {
        return mImpressionId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getAdSlotName() {
        return mAdSlotName;
    }

    public AdSlotType getAdSlotType() {
        return mAdSlotType;
    }

    public double getCPM() {
        return mCPM;
    }

    public String getRedirectURL() {
        return mRedirectURL;
    }

    /**
     * The contents in JSON order; empty, never null, when there are none.
     */
    public List<AdContent> getAdContents() {
        // Returns the field itself, so changes made through this list change this line item.
        return mAdContents;
    }

    public boolean hasAdContent() {
        return !mAdContents.isEmpty();
    }

    public boolean hasClientTargeting() {
        return mClientTargeting != null;
    }

    public ClientTargeting getClientTargeting() {
        return mClientTargeting;
    }

    /**
     * Null when the line item has no localization.
     */
    public Map<String, String> getWatchToEarnLocalizationMap() {
        return mWatchToEarnLocalizationMap;
    }

    public String getZmc() {
        return mZmc;
    }

    public String getCreditAmount() {
        return mCreditAmount;
    }

    private static String getString(JSONObject json, String key) {
        // Same rule as in IncentivizedCredit: a missing key and a JSON null both give null rather
        // than an empty string.
        return json.isNull(key) ? null : json.optString(key);
    }

    private static AdSlotType parseAdSlotType(String value) {
        if (value == null) {
            return null;
        }
        try {
            // valueOf throws IllegalArgumentException for a name that is not a constant; the catch
            // below turns that into a null type.
            return AdSlotType.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
