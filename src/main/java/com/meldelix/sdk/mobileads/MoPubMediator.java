/*
 * Starts the MoPub SDK, skipping the start when MoPub already reports itself initialized. It
 * builds the configuration from the fields Mediator.initialize sets, so initialize must run before
 * initializeSdkIfNecessary.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.mediator.Mediator;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

/**
 * Mediation through MoPub: starts the MoPub SDK with the preinit ad unit and its network
 * configurations.
 */
public class MoPubMediator extends Mediator {
    private static final String LOG_TAG = MoPubMediator.class.getSimpleName();

    @Override
    public void initializeSdkIfNecessary() {
        if (MoPub.isSdkInitialized()) {
            return;
        }
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(mPreinitContext.getAdUnitId());
        // Each adapter entry of the preinit config becomes one mediated network configuration,
        // keyed by the adapter class name.
        for (Map.Entry<String, Map<String, String>> network : mPreinitContext.getConfig().entrySet()) {
            builder.withMediatedNetworkConfiguration(network.getKey(), network.getValue());
        }
        // DEBUG when the debug flag is set, otherwise INFO.
        builder.withLogLevel(mDebugLogEnabled ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.INFO);
        MoPub.initializeSdk(mContext, builder.build(), () -> AdLog.i(LOG_TAG, "MoPub SDK initialized."));
    }
}
