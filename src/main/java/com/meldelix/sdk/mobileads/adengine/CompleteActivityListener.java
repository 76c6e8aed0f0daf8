/*
 * Callback that hands one IncentivizedCredit to its implementer.
 */
package com.meldelix.sdk.mobileads.adengine;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

public interface CompleteActivityListener {
    void onCompleteActivity(IncentivizedCredit credit);
}
