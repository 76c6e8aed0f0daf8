/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/**
 * A loaded rewarded ad; it can be shown once and grants a reward of 1 "reward".
 */
public class RewardedAd extends FullScreenAd {
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public int getAmount() {
            return 1;
        }

        @Override
        public String getType() {
            return "reward";
        }
    };

    private ServerSideVerificationOptions mServerSideVerificationOptions;

    private RewardedAd(String adUnitId) {
        super(adUnitId, 20000L);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            RewardedAdLoadCallback callback) {
        load(adUnitId, request, callback, RewardedAd::new);
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        mServerSideVerificationOptions = options;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        show(() -> rewardListener.onUserEarnedReward(REWARD));
    }
}
