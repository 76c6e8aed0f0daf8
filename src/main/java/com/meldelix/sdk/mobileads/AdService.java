package com.meldelix.sdk.mobileads;

/**
 * Marker for the optional ad service modules that MeldelixAdsManager loads by class name.
 */
public interface AdService {
}
