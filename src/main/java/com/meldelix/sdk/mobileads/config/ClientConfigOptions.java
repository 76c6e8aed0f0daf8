/*
 * Mutable set of six boolean switches. Each is a plain field with a getter and setter, with no
 * validation and no dependency between options. toString prints all of them for logging.
 */
package com.meldelix.sdk.mobileads.config;

/**
 * The client's options. Every option is off by default.
 */
public class ClientConfigOptions {
    /**
     * The fields rely on Java's false default, which is why the empty constructor needs no body.
     */
    private boolean mNimbusEnabled;
    private boolean mNetworksTestModeEnabled;
    private boolean mDevelopmentModeEnabled;
    private boolean mRadxEnabled;
    private boolean mMoPubDebugLogEnabled;
    private boolean mRetryExpiredInterstitialEnabled;

    public ClientConfigOptions() {}

    public boolean isNimbusEnabled() {
        return mNimbusEnabled;
    }

    public void setNimbusEnabled(boolean enabled) {
        mNimbusEnabled = enabled;
    }

    public boolean isNetworksTestModeEnabled() {
        return mNetworksTestModeEnabled;
    }

    public void setNetworksTestModeEnabled(boolean enabled) {
        mNetworksTestModeEnabled = enabled;
    }

    public boolean isDevelopmentModeEnabled() {
        return mDevelopmentModeEnabled;
    }

    public void setDevelopmentModeEnabled(boolean enabled) {
        mDevelopmentModeEnabled = enabled;
    }

    public boolean isRadxEnabled() {
        return mRadxEnabled;
    }

    public void setRadxEnabled(boolean enabled) {
        mRadxEnabled = enabled;
    }

    public boolean isMoPubDebugLogEnabled() {
        return mMoPubDebugLogEnabled;
    }

    public void setMoPubDebugLogEnabled(boolean enabled) {
        mMoPubDebugLogEnabled = enabled;
    }

    public boolean isRetryExpiredInterstitialEnabled() {
        return mRetryExpiredInterstitialEnabled;
    }

    /**
     * Setters have no side effects. A change is seen only by reads made after it.
     */
    public void setRetryExpiredInterstitialEnabled(boolean enabled) {
        mRetryExpiredInterstitialEnabled = enabled;
    }

    /**
     * Prints the options in field order under short names, such as nimbus=false, radx=true, so one
     * log line shows the whole set.
     */
    @Override
    public String toString() {
        return "ClientConfigOptions{nimbus=" + mNimbusEnabled + ", networksTestMode=" + mNetworksTestModeEnabled
            + ", developmentMode=" + mDevelopmentModeEnabled + ", radx=" + mRadxEnabled
            + ", moPubDebugLog=" + mMoPubDebugLogEnabled + ", retryExpiredInterstitial="
            + mRetryExpiredInterstitialEnabled + "}";
    }
}
