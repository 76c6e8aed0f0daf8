/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Banner view. A loaded ad shows as a green placeholder with a centred "Ad" label; a click
 * reports clicked, opened and closed. After destroy no more events are reported.
 */
public class AdManagerAdView extends FrameLayout {
    private static final int PLACEHOLDER_COLOR = 0xFF2E7D32;
    private static final long PAID_VALUE_MICROS = 1000L;

    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private OnPaidEventListener mPaidListener;
    private ResponseInfo mResponseInfo;
    private TextView mLabel;
    private boolean mDestroyed;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidListener = listener;
    }

    /**
     * Null before a load succeeded.
     */
    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    /**
     * Loads an ad: succeeds for a non-empty ad unit id, then posts onAdLoaded and a paid event.
     */
    public void loadAd(AdManagerAdRequest request) {
        AdManagerAdRequest.setLastLoaded(request);
        final String adUnitId = mAdUnitId;
        postMain(() -> {
            if (mDestroyed) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(new LoadAdError(3,
                            "No ad config for an empty ad unit id.", "com.google.android.gms.ads"));
                }
                return;
            }
            mResponseInfo = new ResponseInfo();
            showPlaceholder();
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            postMain(() -> {
                if (!mDestroyed && mPaidListener != null) {
                    mPaidListener.onPaidEvent(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD",
                            PAID_VALUE_MICROS));
                }
            });
        });
    }

    /**
     * A click on a loaded ad posts onAdClicked, onAdOpened and onAdClosed.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mDestroyed || mResponseInfo == null) {
            return handled;
        }
        postMain(() -> {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
        });
        postMain(() -> {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        });
        postMain(() -> {
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mAdListener = null;
        mPaidListener = null;
        removeAllViews();
    }

    private void showPlaceholder() {
        setBackgroundColor(PLACEHOLDER_COLOR);
        setClickable(true);
        if (mLabel == null) {
            mLabel = new TextView(getContext());
            mLabel.setText("Ad");
            mLabel.setTextColor(Color.WHITE);
            addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }
    }

    private static void postMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
