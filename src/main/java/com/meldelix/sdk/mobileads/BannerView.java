package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view that the application adds to its layout. Once its ad has loaded, the ad's view is shown
 * inside it.
 */
public class BannerView extends FrameLayout implements AdContainer {
    private final AdSlotController mController;

    BannerView(Context context, BaseAdSlotControllerParameters parameters) {
        super(context);
        mController = new AdSlotController(context, parameters) {
            @Override
            protected void onAdLoaded() {
                onBeforeShow(mCreativeAdapter, BannerView.this);
                mCreativeAdapter.showAd(BannerView.this);
                onDisplayed(mCreativeAdapter);
            }

            @Override
            protected void onAdFailedToLoad(String errorMessage) {
                notifyFailedToLoad(errorMessage);
            }
        };
    }

    public void load() {
        mController.load();
    }

    /**
     * Releases the creative adapter and its view.
     */
    public void destroy() {
        mController.destroy();
        removeAllViews();
    }

    @Override
    public void showAd(View view) {
        removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);
    }

    @Override
    public void showCloseButton() {
    }

    @Override
    public void hideCloseButton() {
    }
}
