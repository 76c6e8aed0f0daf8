/*
 * Checks that a zade_mediator experiment assignment choosing helium overrides the default mediator
 * and starts the Helium SDK with the app id from the assignment's context. The context is a JSON
 * string nested inside the experiment JSON.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;

import com.chartboost.heliumsdk.HeliumSdk;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.mediator.MediatorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start job with the mediator that the EOS experiment zade_mediator chose.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHeliumTest extends SdkTestSupport {
    @Test
    public void startsTheHeliumSdkWithTheAppIdOfTheExperimentContext() throws Exception {
        // After json(), each \' becomes \", so the context variable holds a JSON string containing
        // appId and appSignature.
        startServer(json("{'zade_mediator': {'variants': [{'name': 'a', 'weight': 1, 'variables': {'enabled': true,"
            + " 'mediator': 'helium', 'context': '{\\'appId\\': \\'helium-app\\', \\'appSignature\\': \\'sig\\'}'}}]}}"), null);
        start(zadeContext(null), new ClientConfigOptions());

        assertEquals(MediatorType.HELIUM, MeldelixAdsManager.getInstance().getMediatorType());
        // Helium's start finishes asynchronously, so the test polls for it before reading the app
        // id.
        waitFor(HeliumSdk::isStarted);
        assertEquals("helium-app", HeliumSdk.getAppId());
    }
}
