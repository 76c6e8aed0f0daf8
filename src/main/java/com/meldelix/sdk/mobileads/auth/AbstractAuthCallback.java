package com.meldelix.sdk.mobileads.auth;

/**
 * Receives the outcome of a session request.
 */
public abstract class AbstractAuthCallback {
    /**
     * When true, AuthManager delivers the outcome on the main thread.
     */
    final boolean mOnMainThread;

    public AbstractAuthCallback(boolean onMainThread) {
        mOnMainThread = onMainThread;
    }

    public abstract void onSuccess(AnonymousSession session);

    public abstract void onError(String errorMessage);
}
