package com.meldelix.sdk.mobileads.config;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.AdTargetingParameters;
import com.meldelix.sdk.mobileads.AdTargetingValue;

import java.util.List;

/**
 * The player's context: an optional alternate player id and the targeting parameters sent with
 * every select-ads request.
 */
public class UserContext {
    private static final String REWARD_ENABLED_KEY = "rewardEnabled";
    private static final String OPTIONAL_FEATURES_KEY = "optionalFeatures";

    private final String mAlternatePlayerId;
    private final AdTargetingParameters mActiveParameters = new AdTargetingParameters();

    public UserContext(String alternatePlayerId) {
        mAlternatePlayerId = alternatePlayerId;
    }

    public String getAlternatePlayerId() {
        return mAlternatePlayerId;
    }

    /**
     * The live parameters: the same object on every call, so later changes reach its holders.
     */
    public AdTargetingParameters getActiveParameters() {
        return mActiveParameters;
    }

    public void setRewardEnabled(boolean enabled) {
        mActiveParameters.add(REWARD_ENABLED_KEY, new AdTargetingValue(String.valueOf(enabled)));
    }

    /**
     * Puts the features, comma-joined, under "optionalFeatures".
     */
    public void setOptionalFeatures(List<String> optionalFeatures) {
        mActiveParameters.add(OPTIONAL_FEATURES_KEY, new AdTargetingValue(TextUtils.join(",", optionalFeatures)));
    }

    @Override
    public String toString() {
        return "UserContext{alternatePlayerId=" + mAlternatePlayerId + ", activeParameters=" + mActiveParameters + "}";
    }
}
