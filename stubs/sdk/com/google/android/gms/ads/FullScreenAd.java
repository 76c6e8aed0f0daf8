/* Part of the Google Mobile Ads stand-in, not a class of that SDK: what its full screen ads share. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.function.Function;

/**
 * A loaded full screen ad; it can be shown once.
 */
public abstract class FullScreenAd {
    private final String mAdUnitId;
    private final long mPaidValueMicros;
    private final ResponseInfo mResponseInfo = new ResponseInfo();
    private OnPaidEventListener mPaidListener;
    private FullScreenContentCallback mContentCallback;
    private boolean mShown;

    protected FullScreenAd(String adUnitId, long paidValueMicros) {
        mAdUnitId = adUnitId;
        mPaidValueMicros = paidValueMicros;
    }

    /**
     * Loads an ad: succeeds for a non-empty ad unit id. The result is posted to the main looper.
     */
    protected static <T> void load(String adUnitId, AdManagerAdRequest request, AdLoadCallback<T> callback,
                                   Function<String, T> create) {
        AdManagerAdRequest.setLastLoaded(request);
        post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError(3,
                        "No ad config for an empty ad unit id.", "com.google.android.gms.ads"));
            } else {
                callback.onAdLoaded(create.apply(adUnitId));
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

    /**
     * Posts the paid event, shown, the reward (when given) and dismissed; a second show posts a
     * show failure instead.
     */
    protected void show(Runnable reward) {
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
                mPaidListener.onPaidEvent(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", mPaidValueMicros));
            }
        });
        post(() -> {
            if (mContentCallback != null) {
                mContentCallback.onAdShowedFullScreenContent();
            }
        });
        if (reward != null) {
            post(reward);
        }
        post(() -> {
            if (mContentCallback != null) {
                mContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }

    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
