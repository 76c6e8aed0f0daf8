/* Stand-in for the MoPub SDK class of this name (the SDK is discontinued): only the members this project calls. Initialization happens locally; no server is reached. */
package com.mopub.common.logging;

/**
 * Logging settings of the SDK.
 */
public class MoPubLog {
    /**
     * How much the SDK logs.
     */
    public enum LogLevel { DEBUG, INFO, NONE }
}
