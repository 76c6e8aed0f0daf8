package com.meldelix.sdk.mobileads.network;

/**
 * The status code and body of an HTTP response. A connection that failed has status 0 and no body.
 */
public class SimpleHttpResponse {
    private final int mStatusCode;
    private final String mBody;

    public SimpleHttpResponse(int statusCode, String body) {
        mStatusCode = statusCode;
        mBody = body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getBody() {
        return mBody;
    }
}
