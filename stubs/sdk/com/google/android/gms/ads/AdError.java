/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads;

/**
 * An error with a code, a message and the domain it comes from.
 */
public class AdError {
    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public AdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDomain() {
        return mDomain;
    }
}
