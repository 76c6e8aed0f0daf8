/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad request: custom targeting and per-adapter network extras.
 */
public class AdManagerAdRequest {
    private static volatile AdManagerAdRequest sLastLoaded;

    private final Bundle mCustomTargeting;
    private final Map<Class<?>, Bundle> mNetworkExtras;

    private AdManagerAdRequest(Builder builder) {
        mCustomTargeting = new Bundle(builder.mCustomTargeting);
        mNetworkExtras = new HashMap<>(builder.mNetworkExtras);
    }

    /**
     * Custom targeting, key to value strings.
     */
    public Bundle getCustomTargeting() {
        return mCustomTargeting;
    }

    /**
     * Extras given for the adapter class, null when none.
     */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return mNetworkExtras.get(adapterClass);
    }

    /**
     * The request of the most recent load by any ad.
     */
    public static AdManagerAdRequest getLastLoaded() {
        return sLastLoaded;
    }

    /**
     * Records the request of a load; called by the stand-in loads of this SDK.
     */
    public static void setLastLoaded(AdManagerAdRequest request) {
        sLastLoaded = request;
    }

    /**
     * Builds an AdManagerAdRequest.
     */
    public static final class Builder {
        private final Bundle mCustomTargeting = new Bundle();
        private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            mCustomTargeting.putString(key, value);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mNetworkExtras.put(adapterClass, extras);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
