/* Stand-in for the Amazon Publisher Services (DTB) SDK class of this name: only the members this project calls. Bids are made locally from the request; no server is reached. */
package com.amazon.device.ads;

/**
 * Why a bid request failed.
 */
public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
