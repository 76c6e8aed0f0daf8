package com.meldelix.sdk.mobileads.service;

/**
 * The bearer token that authorizes API calls.
 */
public class ApiToken {
    private final String mToken;

    public ApiToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
