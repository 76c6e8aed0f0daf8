/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/**
 * A loaded rewarded ad; it can be shown once and grants a reward of 1 "reward".
 */
public class RewardedAd {
    private static final long PAID_VALUE_MICROS = 20000L;

    private final String mAdUnitId;
    private final ResponseInfo mResponseInfo = new ResponseInfo();
    private OnPaidEventListener mPaidListener;
    private FullScreenContentCallback mContentCallback;
    private ServerSideVerificationOptions mSsvOptions;
    private boolean mShown;

    private RewardedAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * Loads a rewarded ad: succeeds for a non-empty ad unit id. The result is posted to the main
     * looper.
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            RewardedAdLoadCallback callback) {
        AdManagerAdRequest.setLastLoaded(request);
        post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError(3,
                        "No ad config for an empty ad unit id.", "com.google.android.gms.ads"));
            } else {
                callback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mContentCallback = callback;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        mSsvOptions = options;
    }

    /**
     * Posts the paid event, shown, the reward and dismissed; a second show posts a show failure
     * instead.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (mShown) {
            post(() -> {
                if (mContentCallback != null) {
                    mContentCallback.onAdFailedToShowFullScreenContent(new AdError(1,
                            "The ad has already been shown.", "com.google.android.gms.ads"));
                }
            });
            return;
        }
        mShown = true;
        post(() -> {
            if (mPaidListener != null) {
                mPaidListener.onPaidEvent(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD",
                        PAID_VALUE_MICROS));
            }
        });
        post(() -> {
            if (mContentCallback != null) {
                mContentCallback.onAdShowedFullScreenContent();
            }
        });
        post(() -> {
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String getType() {
                        return "reward";
                    }
                });
            }
        });
        post(() -> {
            if (mContentCallback != null) {
                mContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
