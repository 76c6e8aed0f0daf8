/* Stand-in for the Amazon Publisher Services (DTB) SDK class of this name: only the members this project calls. Bids are made locally from the request; no server is reached. */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A bid request for the first of its sizes.
 */
public class DTBAdRequest {
    private static final int ERROR_NO_FILL = 1;

    private DTBAdSize[] mSizes = new DTBAdSize[0];

    public DTBAdRequest() {
    }

    public void setSizes(DTBAdSize... sizes) {
        mSizes = sizes != null ? sizes : new DTBAdSize[0];
    }

    /**
     * Posts a bid made from the first size to the main looper: its id from the slot uuid and its
     * size slot from the width and height. Fails when there is no size, the uuid is empty or the
     * size is not positive.
     */
    public void loadAd(DTBAdCallback callback) {
        final DTBAdSize size = mSizes.length > 0 ? mSizes[0] : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (size == null || TextUtils.isEmpty(size.getSlotUUID())
                    || size.getWidth() <= 0 || size.getHeight() <= 0) {
                callback.onFailure(new AdError(ERROR_NO_FILL, "No ad of that size for the slot."));
                return;
            }
            Map<String, List<String>> params = new LinkedHashMap<>();
            params.put("amzn_b", Collections.singletonList(
                    Integer.toHexString(size.getSlotUUID().hashCode())));
            params.put("amzn_h", Collections.singletonList("aax.local"));
            params.put("amznslots", Collections.singletonList(
                    "m" + size.getWidth() + "x" + size.getHeight() + "p1"));
            callback.onSuccess(new DTBAdResponse(params));
        });
    }
}
