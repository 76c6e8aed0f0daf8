package com.meldelix.sdk.mobileads.auth;

/**
 * The anonymous sign-in of the host application. The application creates it and hands it to
 * MeldelixAdsManager.start.
 */
public interface AnonymousAuthorizationProvider extends AuthProvider {
}
