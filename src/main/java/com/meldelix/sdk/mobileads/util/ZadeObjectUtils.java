package com.meldelix.sdk.mobileads.util;

/**
 * Object helpers.
 */
public final class ZadeObjectUtils {
    private ZadeObjectUtils() {}

    /**
     * Returns value when it is a String, otherwise defaultValue.
     */
    public static String getString(Object value, String defaultValue) {
        return value instanceof String ? (String) value : defaultValue;
    }
}
