/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads.rewarded;

/**
 * The reward a user earned.
 */
public interface RewardItem {
    int getAmount();

    String getType();
}
