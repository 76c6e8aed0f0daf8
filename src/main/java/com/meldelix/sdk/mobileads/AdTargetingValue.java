/*
 * Wraps one string targeting value. AdTargetingParameters.addToMap puts getValue into the
 * select-ads map.
 */
package com.meldelix.sdk.mobileads;

/**
 * One targeting value.
 */
public class AdTargetingValue {
    private final String mValue;

    public AdTargetingValue(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
