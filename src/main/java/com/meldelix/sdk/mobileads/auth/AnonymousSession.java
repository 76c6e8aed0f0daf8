package com.meldelix.sdk.mobileads.auth;

import com.meldelix.sdk.mobileads.service.ApiToken;

/**
 * A signed-in anonymous user: its zid, the token for API calls and the social network id.
 */
public class AnonymousSession {
    private final String mZid;
    private final ApiToken mApiToken;
    private final int mSnid;

    public AnonymousSession(String zid, ApiToken apiToken, int snid) {
        mZid = zid;
        mApiToken = apiToken;
        mSnid = snid;
    }

    public String getZid() {
        return mZid;
    }

    /**
     * The token string, or null when the session has no token.
     */
    public String getApiToken() {
        return mApiToken == null ? null : mApiToken.getToken();
    }

    public int getSnid() {
        return mSnid;
    }
}
