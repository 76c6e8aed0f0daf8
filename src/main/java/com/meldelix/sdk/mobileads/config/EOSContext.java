/*
 * Wraps the attribute map handed in by the client. The map is stored and returned by reference, so
 * later changes to it show through getAttributes.
 */
package com.meldelix.sdk.mobileads.config;

import java.util.Map;

/**
 * The client's own attributes sent to EOS.
 */
public class EOSContext {
    private final Map<String, String> mAttributes;

    public EOSContext(Map<String, String> attributes) {
        mAttributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return mAttributes;
    }

    @Override
    public String toString() {
        return "EOSContext{attributes=" + mAttributes + "}";
    }
}
