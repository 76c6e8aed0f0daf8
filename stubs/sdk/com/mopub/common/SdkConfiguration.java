/* Stand-in for the MoPub SDK class of this name (the SDK is discontinued): only the members this project calls. Initialization happens locally; no server is reached. */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Configuration the SDK is initialized with.
 */
public class SdkConfiguration {
    private final String mAdUnitId;
    private final Map<String, Map<String, String>> mMediatedNetworkConfigurations;
    private final MoPubLog.LogLevel mLogLevel;

    private SdkConfiguration(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mMediatedNetworkConfigurations = new LinkedHashMap<>(builder.mMediatedNetworkConfigurations);
        mLogLevel = builder.mLogLevel;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * Adapter configuration class name to its configuration.
     */
    public Map<String, Map<String, String>> getMediatedNetworkConfigurations() {
        return mMediatedNetworkConfigurations;
    }

    public MoPubLog.LogLevel getLogLevel() {
        return mLogLevel;
    }

    /**
     * Builds a SdkConfiguration.
     */
    public static class Builder {
        private final String mAdUnitId;
        private final Map<String, Map<String, String>> mMediatedNetworkConfigurations = new LinkedHashMap<>();
        private MoPubLog.LogLevel mLogLevel;

        /**
         * @param adUnitId any ad unit id of the app, may be null
         */
        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder withMediatedNetworkConfiguration(String adapterConfigurationClassName,
                                                        Map<String, String> config) {
            mMediatedNetworkConfigurations.put(adapterConfigurationClassName, config);
            return this;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
