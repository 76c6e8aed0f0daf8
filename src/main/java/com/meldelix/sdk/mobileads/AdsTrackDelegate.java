package com.meldelix.sdk.mobileads;

/**
 * Implemented by the application to send the SDK's tracking calls with its own networking stack.
 */
public interface AdsTrackDelegate {
    void makeTrackCall(String counter, String kingdom, String phylum, String clazz, String family,
        String genus, String value, String milestone);
}
