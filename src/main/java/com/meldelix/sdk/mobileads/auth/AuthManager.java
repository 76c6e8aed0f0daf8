package com.meldelix.sdk.mobileads.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the session that the application's sign-in provider hands out, and hands it to the SDK's
 * services.
 */
public class AuthManager implements AuthProvider {
    private final AnonymousAuthorizationProvider mProvider;
    private volatile AnonymousSession mSession;

    public AuthManager(AnonymousAuthorizationProvider provider) {
        mProvider = provider;
    }

    /**
     * Asks the provider for a session, unless one is held and refreshSession is false.
     */
    public void start(Context context, boolean refreshSession, AbstractAuthCallback callback) {
        AnonymousSession session = mSession;
        if (session != null && !refreshSession) {
            deliver(callback, session, null);
        } else {
            requestSession(callback);
        }
    }

    /**
     * Hands out the held session, else asks the provider for one.
     */
    @Override
    public void initializeUserSession(AbstractAuthCallback callback) {
        start(null, false, callback);
    }

    public AnonymousSession getSession() {
        return mSession;
    }

    public void shutdown() {
        mSession = null;
    }

    private void requestSession(final AbstractAuthCallback callback) {
        mProvider.initializeUserSession(new AbstractAuthCallback(false) {
            @Override
            public void onSuccess(AnonymousSession session) {
                mSession = session;
                deliver(callback, session, null);
            }

            @Override
            public void onError(String errorMessage) {
                deliver(callback, null, errorMessage);
            }
        });
    }

    private static void deliver(final AbstractAuthCallback callback, final AnonymousSession session, final String error) {
        Runnable delivery = () -> {
            if (session != null) {
                callback.onSuccess(session);
            } else {
                callback.onError(error);
            }
        };
        if (callback.mOnMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(delivery);
        } else {
            delivery.run();
        }
    }
}
