/*
 * Checks what the SDK sends with each select-ads request and how a line item's clientTargeting
 * decides whether a load succeeds: user, global and slot parameters all travel, but only slot
 * parameters satisfy client targeting. It also checks the app load id and custom content. Before
 * each test, the server is given a targeted interstitial line item with clientTargeting level 5
 * and a custom content slot with two contents, c1 and c2, and then the SDK is started.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What travels with a select-ads request and decides client targeting; custom content.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetingTest extends SdkTestSupport {
    private Activity activity;

    @Before
    public void startSdk() throws Exception {
        startServer(null, json("{" + lineItem("targeted", "Interstitial", "/1/t", ", 'clientTargeting': {'level': '5'}") + ","
            + "'cc': [{'lineItemId': 9, 'adSlotName': 'cc', 'adSlotType': 'CustomContent', 'contents': ["
            + "{'contentClass': 'CONTENT', 'vic': 'c1'}, {'contentClass': 'CONTENT', 'vic': 'c2'}]}]}"));
        start(zadeContext(null), new ClientConfigOptions());
        activity = activity();
    }

    /**
     * Sets a fresh listener on the ad and blocks until its first event arrives. Returns true only
     * when that first event is "loaded", so any failure event gives false.
     */
    private boolean loads(InterstitialAd ad) {
        AdListener listener = new AdListener();
        ad.setListener(listener);
        ad.load();
        waitFor(() -> !listener.events.isEmpty());
        return listener.events.get(0).equals("loaded");
    }

    /**
     * The server records requests in arrival order, so this is the request from the latest load.
     * It throws if no request has been made yet.
     */
    private JSONObject lastRequest() {
        List<JSONObject> requests = server.getSelectAdsRequests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void userGlobalAndSlotParametersTravelAndOnlyTheSlotsDecideClientTargeting() throws Exception {
        MeldelixAdsManager.addGlobalTargetingParameter("level", new AdTargetingValue("5"));
        InterstitialAd ad = MeldelixAdsManager.createInterstitialAd(activity, "targeted");
        ad.addTargetingParameter("slotKey", new AdTargetingValue("x"));
        // The global level=5 matches the line item's clientTargeting, yet the load fails, because
        // global parameters do not count for client targeting.
        assertFalse(loads(ad));
        JSONObject targeting = lastRequest().getJSONObject("targeting");
        assertEquals("true", targeting.getString("rewardEnabled"));
        assertEquals("sendRequest", targeting.getString("optionalFeatures"));
        assertEquals("mopub", targeting.getString("client.mediator"));
        assertEquals("5", targeting.getString("level"));
        assertEquals("x", targeting.getString("slotKey"));
        // The server sends an all-zero mask when it returns a line item, so the '1' read at index
        // 27 is set by the client for this failed load.
        assertEquals('1', flushedEvents(1).get(0).getString("unfulfilledMask").charAt(27));

        MeldelixAdsManager.removeGlobalTargetingParameter("level");
        InterstitialAd slotTargeted = MeldelixAdsManager.createInterstitialAd(activity, "targeted");
        slotTargeted.addTargetingParameter("level", new AdTargetingValue("5"));
        // The same key and value set on the slot itself does satisfy client targeting.
        assertTrue(loads(slotTargeted));

        MeldelixAdsManager.removeAllGlobalTargetingParameters();
        loads(MeldelixAdsManager.createInterstitialAd(activity, "targeted"));
        // Removing all global parameters also drops client.mediator, so that key is held among the
        // global parameters rather than being added to each request.
        assertFalse(lastRequest().getJSONObject("targeting").has("client.mediator"));
    }

    @Test
    public void theAppLoadIdIsValidatedAndTravels() throws Exception {
        assertEquals(Long.valueOf(42), MeldelixAdsManager.setAppLoadId(42L).getAppLoadId());
        // A negative id is refused with an error message and does not replace the 42 set before,
        // which the check below relies on.
        assertNotNull(MeldelixAdsManager.setAppLoadId(-1L).getErrorMessage());
        loads(MeldelixAdsManager.createInterstitialAd(activity, "targeted"));
        assertEquals(42, lastRequest().getLong("appLoadId"));
    }

    @Test
    public void customContentLoadsWhenTheAppHasEveryContent() {
        // The provider maps each content id to an app object. Both c1 and c2 get one here, so the
        // load succeeds.
        MeldelixAdsManager.loadCustomContent(activity, id -> "object of " + id, "cc");
        waitForEvent("loaded cc");
        // c2 now maps to null, so one content has no object and the load fails.
        MeldelixAdsManager.loadCustomContent(activity, id -> id.equals("c1") ? "object" : null, "cc");
        waitForEvent("failed cc");

        int requests = server.getSelectAdsRequests().size();
        // A null slot name makes no select-ads request at all.
        MeldelixAdsManager.loadCustomContent(activity, id -> "object", null);
        assertEquals(requests, server.getSelectAdsRequests().size());
    }
}
