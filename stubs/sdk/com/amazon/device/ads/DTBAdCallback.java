/* Stand-in for the Amazon Publisher Services (DTB) SDK class of this name: only the members this project calls. Bids are made locally from the request; no server is reached. */
package com.amazon.device.ads;

/**
 * Receives the answer to a bid request.
 */
public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);

    void onFailure(AdError error);
}
