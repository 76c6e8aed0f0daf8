/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads.rewarded;

/**
 * Data passed on for the verification of a reward.
 */
public class ServerSideVerificationOptions {
    private final String mCustomData;
    private final String mUserId;

    private ServerSideVerificationOptions(Builder builder) {
        mCustomData = builder.mCustomData;
        mUserId = builder.mUserId;
    }

    public String getCustomData() {
        return mCustomData;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Builds ServerSideVerificationOptions.
     */
    public static final class Builder {
        private String mCustomData;
        private String mUserId;

        public Builder setCustomData(String customData) {
            mCustomData = customData;
            return this;
        }

        public Builder setUserId(String userId) {
            mUserId = userId;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(this);
        }
    }
}
