/*
 * Exercises full-screen ads end to end against a local test server. The before-each method loads a
 * table of line items keyed by slot name, starts the SDK against that server and builds a host
 * activity. Each test creates an ad through the manager and loads it with the loaded helper, which
 * blocks until the listener records its first event. The test then checks the ad's listener, the
 * shared delegate Recorder and the events flushed to the server. Tests that stop and start the SDK
 * again rely on state that outlives the restart, namely the last full-screen impression and
 * unprocessed credits.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Interstitial, mediation, prestitial and rewarded ads, loaded through the ad engine stand-in and
 * shown by the GAM creative adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest extends SdkTestSupport {
    /**
     * Shared by every ad a test creates, so tests that load more than once clear its events first
     * and can then read index 0 as the latest load's outcome.
     */
    private final AdListener listener = new AdListener();
    private Activity activity;

    @Before
    public void startSdk() throws Exception {
        // Six slots are defined: banner has the Banner type, novic has an empty vic, and targeted
        // carries clientTargeting level 5. No slot named empty exists, which gives the failure
        // tests a slot without any line item.
        startServer(null, json("{" + lineItem("inter", "Interstitial", "/1/inter", "") + ","
            + lineItem("prest", "Prestitial", "/1/prest", "") + "," + lineItem("reward", "Rewarded", "/1/reward", "") + ","
            + lineItem("banner", "Banner", "/1/banner", "") + "," + lineItem("novic", "Interstitial", "", "") + ","
            + lineItem("targeted", "Interstitial", "/1/t", ", 'clientTargeting': {'level': '5'}") + "}"));
        // A null prebid list means the SDK starts without an Amazon context.
        start(zadeContext(null), new ClientConfigOptions());
        activity = activity();
    }

    /**
     * Returns after the first listener event, whether it is a load or a failure, so callers must
     * check the events to learn which one arrived.
     */
    private InterstitialAd loaded(InterstitialAd ad) {
        ad.setListener(listener);
        ad.load();
        // Waiting for any event rather than for "loaded" lets the failure tests use the same
        // helper.
        waitFor(() -> !listener.events.isEmpty());
        return ad;
    }

    @Test
    public void anInterstitialLoadsShowsAndCloses() throws Exception {
        InterstitialAd ad = loaded(MeldelixAdsManager.createInterstitialAd(activity, "inter"));
        // The delegate is told the slot name as well, separately from the ad's own listener.
        assertTrue(delegate.events.contains("loaded inter"));
        ad.show();
        waitFor(() -> listener.events.contains("closed"));
        // Comparing whole lists checks the order and also that no callback fired twice.
        assertEquals(List.of("loaded", "displayed", "closed"), listener.events);

        MeldelixImpressionData impression = delegate.impressions.get(0);
        assertEquals(MeldelixImpressionData.IMPRESSION_SOURCE_MELDELIX, impression.getSource());
        JSONObject data = impression.getImpressionData();
        assertEquals("AdMobAdapter:I12", data.getString("networkType"));
        assertEquals("Interstitial", data.getString("adUnitFormat"));
        assertEquals(15000.0, data.getDouble("revenue"), 0);
        assertEquals("estimated", data.getString("precision"));
        // The ad group id matches the lineItemId 101 set by lineItem.
        assertEquals("101", data.getString("adGroupId"));

        // The impression is the first event reported to the server, and its id is compared with
        // the stored details after the restart.
        JSONObject impressionEvent = flushedEvents(1).get(0);
        assertEquals("impression", impressionEvent.getString("type"));
        String impressionId = impressionEvent.getString("impressionId");
        // The restart shows that the last impression details are still available after stop and a
        // fresh start.
        stopSdk();
        start(zadeContext(null), new ClientConfigOptions());
        AdImpressionDetails details = MeldelixAdsManager.getLastFullScreenImpressionDetails(context);
        assertEquals("inter", details.getAdSlotName());
        assertEquals(impressionId, details.getImpressionId());
    }

    @Test
    public void failedLoadsReportTheirCause() throws Exception {
        // Each row gives the slot, the expected cause and the expected first character of the
        // unfulfilled mask. For example, banner holds a Banner line item but is loaded as an
        // interstitial, so it fails with INVALID_SELECT_ADS_RESULT.
        String[][] cases = {
            { "empty", "UNFULFILLED", "1" }, { "banner", "INVALID_SELECT_ADS_RESULT", "0" },
            { "targeted", "UNFULFILLED", "0" }, { "novic", "LOAD_LINE_ITEM_FAILED", "0" } };
        for (String[] slotCase : cases) {
            // Clearing before each load makes index 0 this load's result.
            listener.events.clear();
            loaded(MeldelixAdsManager.createInterstitialAd(activity, slotCase[0]));
            assertTrue(listener.events.get(0).startsWith("failed "));
            assertTrue(delegate.events.contains("failed " + slotCase[0]));
        }
        // One failedLoadAd event per case is expected, in the same order as the loads.
        List<JSONObject> events = flushedEvents(cases.length);
        for (int i = 0; i < cases.length; i++) {
            JSONObject event = events.get(i);
            assertEquals("failedLoadAd", event.getString("type"));
            assertEquals(cases[i][0], event.getString("adSlotName"));
            assertEquals(cases[i][1], event.getString("cause"));
            String mask = event.getString("unfulfilledMask");
            assertEquals(cases[i][2], mask.substring(0, 1));
            // Character 27 is expected to be set only for the targeted case, and character 28 only
            // for the novic case.
            assertEquals(cases[i][0].equals("targeted"), mask.charAt(27) == '1');
            assertEquals(cases[i][0].equals("novic"), mask.charAt(28) == '1');
        }
    }

    @Test
    public void aMediationAdTriesItsSlotsInOrder() {
        // Three slots: empty and banner fail, inter loads. The delegate then records only "loaded
        // inter", with no failure for the earlier slots, and the listener hears a single "loaded".
        loaded(MeldelixAdsManager.createInterstitialAd(activity, "empty", "banner", "inter"));
        assertEquals(List.of("loaded"), listener.events);
        assertEquals(List.of("started zade", "loaded inter"), delegate.events);

        listener.events.clear();
        // When every slot fails, the listener still gets exactly one event, and the delegate
        // reports only the last slot tried, banner.
        loaded(MeldelixAdsManager.createInterstitialAd(activity, "empty", "banner"));
        assertEquals(1, listener.events.size());
        assertEquals(List.of("started zade", "loaded inter", "failed banner"), delegate.events);
    }

    @Test
    public void aPrestitialLoadsAndShows() {
        // The factory returns an InterstitialAd, so a cast is needed to reach the prestitial type.
        PrestitialAd ad = (PrestitialAd) loaded(MeldelixAdsManager.createPrestitialAd(activity, "prest"));
        ad.show();
        waitFor(() -> listener.events.contains("closed"));
        assertEquals(List.of("loaded", "displayed", "closed"), listener.events);
    }

    @Test
    public void aRewardedAdEarnsACreditUntilItIsProcessed() {
        RewardedAd ad = (RewardedAd) loaded(MeldelixAdsManager.createRewardedAd(activity, "reward"));
        ad.show();
        waitFor(() -> !delegate.credits.isEmpty());
        IncentivizedCredit credit = delegate.credits.get(0);
        assertEquals(MeldelixAdsManager.getInstance().getAdFactory().getConfiguration().getZid(), credit.getZid());
        assertEquals("coins", credit.getZmc());
        // The zmc "coins" and the amount "10" come from the line item built by lineItem.
        assertEquals("10", credit.getCreditAmount());
        waitFor(() -> listener.events.contains("closed"));
        // The credit's transaction id is the id of the impression that earned it.
        assertEquals(MeldelixAdsManager.getLastFullScreenImpressionDetails(context).getImpressionId(), credit.getTransactionId());

        // Not processed: handed over again at the next start.
        stopSdk();
        start(zadeContext(null), new ClientConfigOptions());
        // The unprocessed credit is delivered again at start, so the delegate now holds it twice.
        assertEquals(List.of(credit, credit), delegate.credits);

        // Processes the credit using its separate fields. The call at the end of this block uses
        // the overload that takes the credit object.
        MeldelixAdsManager.onProcessedCredit(credit.getCreditId(), credit.getZid(), credit.getZmc(),
            credit.getTransactionId(), credit.getCreditAmount());
        List<IncentivizedCredit> completed = new ArrayList<>();
        IncentivizedCredit another = new IncentivizedCredit("c2", "z", "coins", "t", "5");
        // completeActivity hands the given credit straight to the callback, as the single-element
        // list shows.
        MeldelixAdsManager.completeActivity(activity, another, completed::add);
        assertEquals(List.of(another), completed);
        MeldelixAdsManager.onProcessedCredit(another);

        stopSdk();
        start(zadeContext(null), new ClientConfigOptions());
        // After this restart the processed credit is not handed over again, while another arrives
        // once.
        assertEquals(List.of(credit, credit, another), delegate.credits);
    }

    @Test
    public void aStandInLoadTakesTheNextFullScreenAd() {
        Recorder standIn = new Recorder();
        // The load starts before any ad exists. The ad created next takes the loaded result, so
        // its own load() finds it already loaded and sends no second request, leaving one
        // select-ads request.
        MeldelixAdsManager.startStandInAdLoad(context, standIn);
        InterstitialAd ad = MeldelixAdsManager.createInterstitialAd(activity, "inter");
        waitFor(() -> standIn.events.contains("loaded inter"));
        ad.load();
        assertTrue(ad.isLoaded());
        assertEquals(1, server.getSelectAdsRequests().size());

        // Here the order is reversed: the rewarded ad exists first, and the later load fills it.
        InterstitialAd created = MeldelixAdsManager.createRewardedAd(activity, "reward");
        MeldelixAdsManager.startStandInAdLoad(context, standIn);
        waitFor(() -> standIn.events.contains("loaded reward"));
        assertTrue(created.isLoaded());
    }

    @Test
    public void aLoadBelowTheMemoryThresholdSendsNoRequest() throws Exception {
        MeldelixAdsManager.setMemoryThresholdEnabled(true);
        // With the threshold at Long.MAX_VALUE, any amount of free memory counts as below it, so
        // the load is refused before any request is sent.
        MeldelixAdsManager.setMemoryThreshold(Long.MAX_VALUE);
        try {
            loaded(MeldelixAdsManager.createInterstitialAd(activity, "inter"));
        } finally {
            // Resets the static switch even if the load throws, so later tests are not held back
            // by it.
            MeldelixAdsManager.setMemoryThresholdEnabled(false);
        }
        assertTrue(listener.events.get(0).startsWith("failed "));
        assertTrue(server.getSelectAdsRequests().isEmpty());
        assertEquals("LOW_MEMORY", flushedEvents(1).get(0).getString("cause"));
    }

    @Test
    public void creatingNeedsAStartedSdkAndASlotName() {
        // A null slot name throws NullPointerException. After stopSdk, creating an ad throws
        // IllegalStateException.
        assertThrows(NullPointerException.class, () -> MeldelixAdsManager.createRewardedAd(activity, null));
        stopSdk();
        assertThrows(IllegalStateException.class, () -> MeldelixAdsManager.createInterstitialAd(activity, "inter"));
    }
}
