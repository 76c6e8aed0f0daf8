package com.meldelix.sdk.mobileads.model;

import org.json.JSONObject;

/**
 * One content of a line item: its class, its vic (the network ad unit id or content id) and size.
 */
public class AdContent {
    public enum ContentClass { CONTENT, THIRDPARTY }

    private final ContentClass mContentClass;
    private final String mVic;
    private final int mWidth;
    private final int mHeight;

    /**
     * Reads "contentClass" (unknown or missing gives null), "vic", "width" and "height".
     */
    public AdContent(JSONObject json) {
        mContentClass = parseContentClass(json.optString("contentClass", null));
        mVic = json.isNull("vic") ? null : json.optString("vic");
        mWidth = json.optInt("width");
        mHeight = json.optInt("height");
    }

    public ContentClass getContentClass() {
        return mContentClass;
    }

    public String getVic() {
        return mVic;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    private static ContentClass parseContentClass(String value) {
        if (value == null) {
            return null;
        }
        try {
            return ContentClass.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
