// Stand-in for the host application's anonymous sign-in service (tests and the example only).
package com.meldelix.sdk.mobileads.standin;

import com.meldelix.sdk.mobileads.auth.AbstractAuthCallback;
import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.auth.AnonymousSession;
import com.meldelix.sdk.mobileads.service.ApiToken;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Hands out one anonymous session per instance (random zid and token), synchronously.
 */
public class StandInSignIn implements AnonymousAuthorizationProvider {
    private AnonymousSession mSession;

    public StandInSignIn() {
    }

    @Override
    public void initializeUserSession(AbstractAuthCallback callback) {
        AnonymousSession session;
        synchronized (this) {
            if (mSession == null) {
                String zid = Long.toString(ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE));
                mSession = new AnonymousSession(zid, new ApiToken(UUID.randomUUID().toString()), 1);
            }
            session = mSession;
        }
        callback.onSuccess(session);
    }
}
