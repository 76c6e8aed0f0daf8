/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/**
 * Receives the result of a rewarded ad load.
 */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
