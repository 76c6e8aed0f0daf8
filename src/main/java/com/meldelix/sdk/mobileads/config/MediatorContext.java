/*
 * Mutable pair of a mediator type and its context JSON string, filled through setters after
 * construction.
 */
package com.meldelix.sdk.mobileads.config;

import com.meldelix.sdk.mobileads.mediator.MediatorType;

/**
 * The mediator in use and its context JSON. Both start null.
 */
public class MediatorContext {
    private MediatorType mMediatorType;
    private String mContextJsonString;

    public MediatorContext() {}

    public MediatorType getMediatorType() {
        return mMediatorType;
    }

    public void setMediatorType(MediatorType mediatorType) {
        mMediatorType = mediatorType;
    }

    public String getContextJsonString() {
        return mContextJsonString;
    }

    /**
     * The string is stored unparsed, so any JSON error surfaces only where a reader parses it.
     */
    public void setContextJsonString(String contextJsonString) {
        mContextJsonString = contextJsonString;
    }

    /**
     * Prints null for unset fields, which shows in logs whether the setters ran.
     */
    @Override
    public String toString() {
        return "MediatorContext{mediatorType=" + mMediatorType + ", contextJsonString=" + mContextJsonString + "}";
    }
}
