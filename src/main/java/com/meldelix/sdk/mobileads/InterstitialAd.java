package com.meldelix.sdk.mobileads;

import android.content.Context;

/**
 * A full screen ad of one slot. The mediation form, made from several slot names, loads the next
 * slot when one fails to load; the application hears a failure only when the last slot fails.
 */
public class InterstitialAd extends AdSlotController {
    public interface Listener {
        void onLoadedAd(InterstitialAd ad);

        void onFailedToLoadAd(InterstitialAd ad, String errorMessage);

        void onDisplayedAd(InterstitialAd ad);

        void onFailedToDisplayAd(InterstitialAd ad);

        void onClosedAd(InterstitialAd ad);
    }

    /**
     * The ad of the next mediation slot, or null for the last one.
     */
    private final InterstitialAd mNext;
    /**
     * The ad that the application holds: the listener's argument for every slot.
     */
    private InterstitialAd mHead = this;
    private Listener mListener;

    InterstitialAd(Context context, BaseAdSlotControllerParameters parameters, InterstitialAd next) {
        super(context, parameters);
        mNext = next;
        if (next != null) {
            next.setHead(this);
        }
    }

    private void setHead(InterstitialAd head) {
        mHead = head;
        if (mNext != null) {
            mNext.setHead(head);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Starts a load unless the ad is loaded or loading.
     */
    @Override
    public void load() {
        if (!isLoaded()) {
            super.load();
        }
    }

    @Override
    public boolean isLoaded() {
        return super.isLoaded() || (mNext != null && mNext.isLoaded());
    }

    @Override
    void setStandInDelegate(AdsDelegate standInDelegate) {
        super.setStandInDelegate(standInDelegate);
        if (mNext != null) {
            mNext.setStandInDelegate(standInDelegate);
        }
    }

    /**
     * Shows the loaded ad; without one, the listener hears that it failed to display.
     */
    public void show() {
        if (super.isLoaded()) {
            onBeforeShow(mCreativeAdapter, null);
            mCreativeAdapter.showDirectAd(getAdSlotName());
        } else if (mNext != null && mNext.isLoaded()) {
            mNext.show();
        } else {
            onFailedToDisplay();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mNext != null) {
            mNext.destroy();
        }
    }

    private Listener getListener() {
        return mHead.mListener;
    }

    @Override
    protected void onAdLoaded() {
        if (getListener() != null) {
            getListener().onLoadedAd(mHead);
        }
    }

    @Override
    protected void onAdFailedToLoad(String errorMessage) {
        if (mNext != null) {
            mNext.load();
            return;
        }
        notifyFailedToLoad(errorMessage);
        if (getListener() != null) {
            getListener().onFailedToLoadAd(mHead, errorMessage);
        }
    }

    @Override
    protected void onDisplayed(CreativeAdapter creativeAdapter) {
        super.onDisplayed(creativeAdapter);
        if (getListener() != null) {
            getListener().onDisplayedAd(mHead);
        }
    }

    @Override
    protected void onFailedToDisplay() {
        if (getListener() != null) {
            getListener().onFailedToDisplayAd(mHead);
        }
    }

    @Override
    protected void onClosed() {
        if (getListener() != null) {
            getListener().onClosedAd(mHead);
        }
    }
}
