package com.meldelix.sdk.mobileads.auth;

/**
 * Hands out the signed-in user's session.
 */
public interface AuthProvider {
    void initializeUserSession(AbstractAuthCallback callback);
}
