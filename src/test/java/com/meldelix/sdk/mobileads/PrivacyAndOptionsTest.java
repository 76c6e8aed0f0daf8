/*
 * Checks that the player's consent choices and the client options reach the network SDK classes
 * and the GAM ad requests. Those classes record what they receive in static CALLS lists, which the
 * tests clear before acting and inspect afterwards. Some settings are checked after a restart,
 * which shows they were written to shared preferences and read back.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adsbynimbus.Nimbus;
import com.facebook.ads.AdSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.ironsource.mediationsdk.IronSource;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.config.NimbusContext;
import com.meldelix.sdk.mobileads.config.RadxContext;
import com.meldelix.sdk.mobileads.config.UserContext;
import com.meldelix.sdk.mobileads.config.ZadeContext;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.mopub.mobileads.NimbusAdapterConfiguration;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's privacy choices and the client options, as the network SDKs present receive them.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndOptionsTest extends SdkTestSupport {
    @Test
    public void consentReachesTheNetworksAndTheGamRequests() throws Exception {
        startServer(null, json("{" + lineItem("inter", "Interstitial", "/1/inter", "") + "}"));
        // CALLS is static and keeps entries from earlier tests, so it is cleared before the start.
        IronSource.CALLS.clear();
        // The prebid slot uses the same ad unit as the inter line item, which is why the later GAM
        // request carries amznslots targeting.
        start(zadeContext(new JSONArray(json("[{'ad_unit': '/1/inter', 'name': 'Interstitial', 'amazon_uuid': 'u2',"
            + " 'height': 480, 'width': 320}]"))), new ClientConfigOptions());
        // A player who has not answered yet has not consented.
        assertEquals(List.of("consent false"), IronSource.CALLS);

        IronSource.CALLS.clear();
        // Setting No is forwarded to IronSource again, asynchronously, hence the wait.
        PrivacyConsent.getInstance().setStatus(PrivacyConsent.Status.No);
        waitFor(() -> IronSource.CALLS.contains("consent false"));
        AdListener listener = new AdListener();
        InterstitialAd ad = MeldelixAdsManager.createInterstitialAd(activity(), "inter");
        ad.setListener(listener);
        ad.load();
        waitFor(() -> listener.events.contains("loaded"));
        // With consent No, the AdMob extras of the GAM request carry npa "1".
        assertEquals("1", AdManagerAdRequest.getLastLoaded().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals("m320x480p1", AdManagerAdRequest.getLastLoaded().getCustomTargeting().getString("amznslots"));

        // The CCPA opt-out is checked only after the restart: the Facebook settings report limited
        // LDU, and both choices are in the privacy preferences file under status and ccpaOptOut.
        PrivacyConsent.getInstance().setPlayerCCPAOptOut(true);
        stopSdk();
        start(zadeContext(null), new ClientConfigOptions());
        assertTrue(AdSettings.CALLS.contains("limited LDU"));
        assertEquals("No", context.getSharedPreferences("com.meldelix.sdk.mobileads.privacy", Context.MODE_PRIVATE)
            .getString("status", null));
        assertTrue(context.getSharedPreferences("com.meldelix.sdk.mobileads.privacy", Context.MODE_PRIVATE)
            .getBoolean("ccpaOptOut", false));
    }

    @Test
    public void optionsSwitchTestModeNimbusLogsAndRadx() throws Exception {
        startServer(null, null);
        // The track callback is set separately from the delegate and is reset at the end of the
        // test, since it is static.
        MeldelixAdsManager.setTrackCallback(delegate);
        // The Nimbus and Radx contexts are present on both starts. With default options, the first
        // start uses neither of them.
        ZadeContext zadeContext = new ZadeContext(new UserContext(null), null, null, new NimbusContext("{\"a\":1}"),
            new RadxContext("{\"account\":\"r\"}"));
        ClientConfigOptions options = new ClientConfigOptions();
        start(zadeContext, options);
        assertFalse(MeldelixAdsManager.isNimbusEnabled);
        assertTrue(NimbusAdapterConfiguration.CALLS.isEmpty());
        assertFalse(delegate.has("track radx_initialized"));
        stopSdk();

        // The same options object is changed in place and reused for the second start.
        options.setNetworksTestModeEnabled(true);
        options.setNimbusEnabled(true);
        options.setDevelopmentModeEnabled(true);
        options.setRadxEnabled(true);
        start(zadeContext, options);
        assertTrue(AdSettings.CALLS.contains("test mode true"));
        assertTrue(Nimbus.CALLS.contains("test mode true"));
        assertTrue(MeldelixAdsManager.isNimbusEnabled);
        assertEquals("{\"a\":1}", NimbusAdapterConfiguration.CALLS.get(0));
        assertTrue(AdLog.isEnabled());
        // The radx_initialized track line carries the app id followed by the class-loading failure
        // message.
        assertTrue(delegate.has("track radx_initialized app-1 Failed to load class com.meldelix.sdk.mobileads.radx.RadxFetcher."));
        MeldelixAdsManager.setTrackCallback(null);
    }
}
