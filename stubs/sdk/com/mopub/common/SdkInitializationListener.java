/* Stand-in for the MoPub SDK class of this name (the SDK is discontinued): only the members this project calls. Initialization happens locally; no server is reached. */
package com.mopub.common;

/**
 * Told when the SDK has finished initializing.
 */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
