/*
 * Immutable holder of five context references, set once in the constructor. Nothing is checked or
 * copied, so a null argument comes back from its getter. Mutable contexts such as UserContext or
 * AmazonPrebidContext can still change inside it.
 */
package com.meldelix.sdk.mobileads.config;

/**
 * The contexts the client hands to start. Only the user context is required.
 */
public class ZadeContext {
    private final UserContext mUserContext;
    private final EOSContext mEOSContext;
    private final AmazonPrebidContext mAmazonPrebidContext;
    private final NimbusContext mNimbusContext;
    private final RadxContext mRadxContext;

    /**
     * The argument order matches the getters: user, EOS, Amazon prebid, Nimbus, Radx.
     */
    public ZadeContext(UserContext userContext, EOSContext eosContext, AmazonPrebidContext amazonPrebidContext,
        NimbusContext nimbusContext, RadxContext radxContext) {
        mUserContext = userContext;
        mEOSContext = eosContext;
        mAmazonPrebidContext = amazonPrebidContext;
        mNimbusContext = nimbusContext;
        mRadxContext = radxContext;
    }

    public UserContext getUserContext() {
        return mUserContext;
    }

    public EOSContext getEOSContext() {
        return mEOSContext;
    }

    public AmazonPrebidContext getAmazonPrebidContext() {
        return mAmazonPrebidContext;
    }

    public NimbusContext getNimbusContext() {
        return mNimbusContext;
    }

    public RadxContext getRadxContext() {
        return mRadxContext;
    }

    /**
     * Nested contexts print through their own toString methods, giving one line that covers all
     * five.
     */
    @Override
    public String toString() {
        return "ZadeContext{userContext=" + mUserContext + ", eosContext=" + mEOSContext
            + ", amazonPrebidContext=" + mAmazonPrebidContext + ", nimbusContext=" + mNimbusContext
            + ", radxContext=" + mRadxContext + "}";
    }
}
