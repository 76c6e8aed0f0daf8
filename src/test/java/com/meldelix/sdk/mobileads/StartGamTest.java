/*
 * Checks that choosing the GAM mediator before start makes the start job use it and initialise the
 * Google Mobile Ads SDK.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.MobileAds;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.mediator.MediatorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start job with the mediator the application chose.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGamTest extends SdkTestSupport {
    @Test
    public void startsTheGoogleMobileAdsSdkForTheGamMediator() throws Exception {
        startServer(null, null);
        // The default mediator must be set before start for the start job to pick it up.
        MeldelixAdsManager.setDefaultMediator(MediatorType.GAM);
        start(zadeContext(null), new ClientConfigOptions());

        assertEquals(MediatorType.GAM, MeldelixAdsManager.getInstance().getMediatorType());
        assertTrue(MobileAds.isInitialized());
    }
}
