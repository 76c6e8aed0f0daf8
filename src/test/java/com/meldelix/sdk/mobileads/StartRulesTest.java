/*
 * Checks the rules the start job rests on: a null context, sign-in retries with growing waits and
 * their cancellation by stop, and fallbacks to defaults when options, the experiment fetch or the
 * mediator value are unusable. It also checks how experiment assignments are filtered and how the
 * Amazon prebid slot list is validated as a whole. Tests that count sign-in calls reset the shared
 * SIGN_IN counters first, because they carry over between tests.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.eos.EOSAssignment;
import com.meldelix.sdk.mobileads.eos.FetchAssignmentsResult;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the start job rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest extends SdkTestSupport {
    @Test(expected = NullPointerException.class)
    public void aNullContextThrows() {
        // A null Context fails at once with NullPointerException.
        MeldelixAdsManager.start(null, zadeContext(null), SIGN_IN, "app-1", 7, delegate, new ClientConfigOptions());
    }

    @Test
    public void anAuthErrorIsRetriedLaterAndLaterUntilASessionComes() throws Exception {
        startServer(null, null);
        // SIGN_IN is static, so its counters are reset for this test.
        SIGN_IN.attempts = 0;
        SIGN_IN.failuresLeft = 1;
        MeldelixAdsManager.start(context, zadeContext(null), SIGN_IN, "app-1", 7, delegate, new ClientConfigOptions());
        // The first sign-in attempt happens during start itself, before any looper runs.
        assertEquals(1, SIGN_IN.attempts);
        // stop() cancels the pending retry.
        stopSdk();
        // Five idle minutes bring no further attempt, showing the retry scheduled after the
        // failure was dropped by stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(1, SIGN_IN.attempts);

        SIGN_IN.failuresLeft = 2;
        MeldelixAdsManager.start(context, zadeContext(null), SIGN_IN, "app-1", 7, delegate, new ClientConfigOptions());
        assertEquals(2, SIGN_IN.attempts);
        // Pause and resume are safe while the sign-in waits for its next attempt.
        Activity activity = activity();
        MeldelixAdsManager.pause(activity);
        MeldelixAdsManager.resume(activity);
        // The retry one second later is the third attempt, and it fails again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, SIGN_IN.attempts);
        // The next wait is twice as long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The wait after the second failure is two seconds, so one more second brings nothing.
        assertEquals(3, SIGN_IN.attempts);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(MeldelixAdsManager::wasStarted);
        // The fourth attempt, two seconds after the third, succeeds and completes the start.
        assertEquals(4, SIGN_IN.attempts);
    }

    @Test
    public void aStartWithoutOptionsOrAmazonContextStillStarts() throws Exception {
        // The zade_amazon experiment is enabled with an empty context. Together with null options,
        // the SDK still starts, but Amazon prebid stays off.
        startServer(json("{'zade_amazon': {'variants': [{'name': 'a', 'weight': 1, 'variables': {'enabled': true,"
            + " 'context': '{}'}}]}}"), null);
        start(zadeContext(null), null);
        assertTrue(delegate.events.contains("started zade"));
        assertFalse(MeldelixAdsManager.isAmazonPrebidEnabled());
    }

    @Test
    public void aFailedEosFetchStillStartsWithDefaults() throws Exception {
        startServer(null, null);
        // The stopped server makes the experiment fetch fail, and the start goes on with the MOPUB
        // default.
        server.stop();
        start(zadeContext(null), new ClientConfigOptions());
        assertTrue(delegate.events.contains("started zade"));
        assertEquals(MediatorType.MOPUB, MeldelixAdsManager.getInstance().getMediatorType());
    }

    @Test
    public void anUnknownMediatorKeepsTheDefault() throws Exception {
        // The uppercase value GAM is not accepted, so the MOPUB default stays.
        startServer(json("{'zade_mediator': {'variants': [{'name': 'a', 'weight': 1,"
            + " 'variables': {'enabled': true, 'mediator': 'GAM'}}]}}"), null);
        start(zadeContext(null), new ClientConfigOptions());
        assertEquals(MediatorType.MOPUB, MeldelixAdsManager.getInstance().getMediatorType());
    }

    @Test
    public void assignmentsKeepOnlyWellFormedEnabledEntries() {
        // Only the "on" entry survives. "off" is disabled, "silent" has no enabled flag, "broken"
        // lacks a variant, and "badFlag" has a non-boolean flag. The capitalised Enabled key still
        // counts as the flag and is not kept as a variable.
        Map<String, EOSAssignment> assignments = new FetchAssignmentsResult(new SimpleHttpResponse(200, json("{'data': ["
            + "{'experiment': 'on', 'variant': 'a', 'variables': {'Enabled': true, 'mediator': 'gam'}},"
            + "{'experiment': 'off', 'variant': 'a', 'variables': {'enabled': false}},"
            + "{'experiment': 'silent', 'variant': 'a', 'variables': {}},"
            + "{'experiment': 'broken', 'variables': {'enabled': true}},"
            + "{'experiment': 'badFlag', 'variant': 'a', 'variables': {'enabled': 'maybe'}}]}"))).getAssignments();
        assertEquals(1, assignments.size());
        assertEquals("gam", assignments.get("on").getVariable("mediator"));
        assertFalse(assignments.get("on").variableExists("Enabled"));

        // A body without data gives null, and so does status 500 even when data is present.
        assertNull(new FetchAssignmentsResult(new SimpleHttpResponse(200, "{}")).getAssignments());
        assertNull(new FetchAssignmentsResult(new SimpleHttpResponse(500, json("{'data': []}"))).getAssignments());
    }

    @Test
    public void amazonPrebidConfigIsCheckedAsAWhole() throws Exception {
        startServer(null, null);
        MeldelixAdsManager.setTrackCallback(delegate);
        String valid = "{'ad_unit': '/1/a', 'name': 'Banner', 'amazon_uuid': 'u1', 'height': 50, 'width': 320}";

        // Two identical slots still enable prebid but produce a duplicate adUnit warning.
        start(zadeContext(new JSONArray(json("[" + valid + "," + valid + "]"))), new ClientConfigOptions());
        assertTrue(MeldelixAdsManager.isAmazonPrebidEnabled());
        assertTrue(delegate.has("track ads_prebid initialize_library warning zade: duplicate adUnit entry amazon:amazon-app"));
        stopSdk();

        // One slot with height -1 invalidates the whole list, leaving prebid off and no config
        // data.
        start(zadeContext(new JSONArray(json("[" + valid + ", {'ad_unit': '/1/b', 'name': 'Banner', 'amazon_uuid': 'u2',"
            + " 'height': -1, 'width': 320}]"))), new ClientConfigOptions());
        assertFalse(MeldelixAdsManager.isAmazonPrebidEnabled());
        assertNull(MeldelixAdsManager.getAmazonPrebidConfigData());
        assertTrue(delegate.has("track ads_prebid initialize_library failed zade: config-data invalid"));
        stopSdk();

        // A slot without amazon_uuid is reported as a parsing exception rather than as invalid
        // data.
        start(zadeContext(new JSONArray(json("[{'ad_unit': '/1/a', 'name': 'Banner', 'height': 50, 'width': 320}]"))),
            new ClientConfigOptions());
        assertFalse(MeldelixAdsManager.isAmazonPrebidEnabled());
        assertTrue(delegate.has("track ads_prebid initialize_library failed zade: config-data parsing exception"));
        MeldelixAdsManager.setTrackCallback(null);
    }
}
