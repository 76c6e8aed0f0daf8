package com.meldelix.sdk.mobileads;

import android.view.View;

/**
 * A view that shows the content of a creative adapter.
 */
public interface AdContainer {
    void showAd(View view);

    void showCloseButton();

    void hideCloseButton();
}
