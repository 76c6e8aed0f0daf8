/* Stand-in for the Amazon Publisher Services (DTB) SDK class of this name: only the members this project calls. Bids are made locally from the request; no server is reached. */
package com.amazon.device.ads;

import java.util.List;
import java.util.Map;

/**
 * A bid, as the custom targeting parameters to add to the display ad request.
 */
public class DTBAdResponse {
    private final Map<String, List<String>> mCustomParams;

    DTBAdResponse(Map<String, List<String>> customParams) {
        mCustomParams = customParams;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        return mCustomParams;
    }
}
