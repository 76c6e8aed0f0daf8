package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * Development mode: the SDK's logs and its thread checks' logs are on.
 */
class DevelopmentModeController {
    static void start() {
        AdLog.setEnabled(true);
        ThreadChecker.enableThreadLogs = true;
        AdLog.i(DevelopmentModeController.class.getSimpleName(), "Development mode is on.");
    }
}
