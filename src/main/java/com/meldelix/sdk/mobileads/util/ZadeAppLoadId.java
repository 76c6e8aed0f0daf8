package com.meldelix.sdk.mobileads.util;

/**
 * Holds the app load id, sent with every select-ads request.
 */
public enum ZadeAppLoadId {
    INSTANCE;

    private volatile Long mAppLoadId;

    /**
     * Stores appLoadId. A null or non-positive value is rejected: the result carries an error
     * message and the id held before.
     */
    public ValidationResult set(Long appLoadId) {
        if (appLoadId == null || appLoadId <= 0) {
            return new ValidationResult(mAppLoadId, "Invalid appLoadId: " + appLoadId + ". It must be a positive number.");
        }
        mAppLoadId = appLoadId;
        return new ValidationResult(appLoadId, null);
    }

    public Long get() {
        return mAppLoadId;
    }

    /**
     * The outcome of set: the id now held and, on failure, the error message.
     */
    public static class ValidationResult {
        private final Long mAppLoadId;
        private final String mErrorMessage;

        ValidationResult(Long appLoadId, String errorMessage) {
            mAppLoadId = appLoadId;
            mErrorMessage = errorMessage;
        }

        public Long getAppLoadId() {
            return mAppLoadId;
        }

        /**
         * Null when the id was accepted.
         */
        public String getErrorMessage() {
            return mErrorMessage;
        }
    }
}
