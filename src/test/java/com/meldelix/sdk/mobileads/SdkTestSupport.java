/*
 * Base class that runs the SDK as a host app would, against a local test server. startServer must
 * run before start, because it publishes the server URL through a system property that the SDK's
 * API calls read. start passes the shared sign-in, app id "app-1" and the Recorder delegate, then
 * polls the main looper until the SDK reports it has started. tearDown stops the SDK, clears the
 * engine URL override and stops whichever server is current, so the static SDK state left for the
 * next test is reset.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.meldelix.sdk.mobileads.auth.AbstractAuthCallback;
import com.meldelix.sdk.mobileads.config.AmazonPrebidContext;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.config.UserContext;
import com.meldelix.sdk.mobileads.config.ZadeContext;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.service.ApiCall;
import com.meldelix.sdk.mobileads.standin.StandInServer;
import com.meldelix.sdk.mobileads.standin.StandInSignIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the SDK as a host application would, against the local stand-in server.
 */
public abstract class SdkTestSupport {
    /**
     * Tests may replace this with a new server, and tearDown stops the current one.
     */
    protected StandInServer server;
    protected final Context context = RuntimeEnvironment.getApplication();
    protected final Recorder delegate = new Recorder();

    /**
     * Records every AdsDelegate callback as one line.
     */
    public static class Recorder implements AdsDelegate, AdsTrackDelegate {
        /**
         * Concurrent lists let the test thread read in waitFor while SDK callbacks append.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();
        public final List<MeldelixImpressionData> impressions = new CopyOnWriteArrayList<>();
        public final List<IncentivizedCredit> credits = new CopyOnWriteArrayList<>();

        @Override public void sessionStartSuccessful(String source, String message) { events.add("started " + source); }
        @Override public void onLoadedAd(String slotName) { events.add("loaded " + slotName); }
        @Override public void onFailedToLoadAd(String slotName, String errorMessage) { events.add("failed " + slotName); }
        @Override public void onImpression(MeldelixImpressionData impressionData) { impressions.add(impressionData); }
        @Override public void onIncentivizedCredit(IncentivizedCredit credit) { credits.add(credit); }

        @Override public void makeTrackCall(String counter, String kingdom, String phylum, String clazz, String family,
            String genus, String value, String milestone) {
            // Joins the eight parts with spaces; a null part appears as the text "null". For
            // example: "track ads_prebid initialize_library failed ...".
            events.add(String.join(" ", "track", counter, kingdom, phylum, clazz, family, genus, value, milestone));
        }

        /**
         * Prefix matching lets tests ignore the trailing parts.
         */
        public boolean has(String eventStart) {
            return events.stream().anyMatch(event -> event.startsWith(eventStart));
        }
    }

    /**
     * The application's sign-in. The SDK keeps the first provider it is given for the whole process,
     * so every test of a class starts with this one; it fails as often as a test asks.
     */
    protected static class SignIn extends StandInSignIn {
        /**
         * failuresLeft counts down with each failed attempt. attempts counts every call, including
         * the successful one.
         */
        int failuresLeft;
        int attempts;

        @Override
        public void initializeUserSession(AbstractAuthCallback callback) {
            attempts++;
            if (failuresLeft > 0) {
                failuresLeft--;
                callback.onError("offline");
            } else {
                super.initializeUserSession(callback);
            }
        }
    }

    /**
     * Static, so every test in a class shares it and its counters carry over; tests that count
     * reset them first.
     */
    protected static final SignIn SIGN_IN = new SignIn();

    protected void startServer(String experiments, String lineItems) throws Exception {
        server = StandInServer.start(experiments, lineItems);
        System.setProperty(ApiCall.BASE_URL_PROPERTY, server.getUrl());
    }

    protected static ZadeContext zadeContext(JSONArray prebidSlots) {
        // Only the Amazon prebid context varies; the other three context arguments are null.
        return new ZadeContext(new UserContext(null), null,
            prebidSlots == null ? null : new AmazonPrebidContext("amazon-app", prebidSlots), null, null);
    }

    protected void start(ZadeContext zadeContext, ClientConfigOptions options) {
        MeldelixAdsManager.start(context, zadeContext, SIGN_IN, "app-1", 7, delegate, options);
        waitFor(MeldelixAdsManager::wasStarted);
    }

    protected void stopSdk() {
        // Stops only when an ad factory exists, so tearDown can still run after a test has already
        // stopped the SDK.
        if (MeldelixAdsManager.getInstance().getAdFactory() != null) {
            MeldelixAdsManager.getInstance().stop(context);
        }
    }

    @After
    public void tearDown() {
        stopSdk();
        MeldelixAdsManager.setAdEngineUrlOverride("");
        if (server != null) {
            server.stop();
        }
    }

    protected static Activity activity() {
        // setup() drives the activity through its creation lifecycle before it is returned.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, for 10 seconds at most.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round idles the main looper, then sleeps 5 ms so background threads can progress.
        // The final assert checks once more, so a condition that turns true at the deadline still
        // passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    protected void waitForEvent(String event) {
        waitFor(() -> delegate.events.contains(event));
    }

    /**
     * Flushes the stored events and waits until the stand-in ad engine holds at least count.
     */
    protected List<JSONObject> flushedEvents(int count) {
        // Runs queued main-thread work first, so events posted there are stored before the flush.
        shadowOf(Looper.getMainLooper()).idle();
        DefaultAdReportService reportService =
            (DefaultAdReportService) MeldelixAdsManager.getInstance().getAdFactory().getConfiguration().getReportService();
        reportService.flush();
        // At least count events are awaited, so the returned list may hold more.
        waitFor(() -> server.getReportedEvents().size() >= count);
        return server.getReportedEvents();
    }

    /**
     * Records the callbacks of a full screen ad's listener.
     */
    public static class AdListener implements InterstitialAd.Listener {
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override public void onLoadedAd(InterstitialAd ad) { events.add("loaded"); }
        @Override public void onFailedToLoadAd(InterstitialAd ad, String errorMessage) { events.add("failed " + errorMessage); }
        @Override public void onDisplayedAd(InterstitialAd ad) { events.add("displayed"); }
        @Override public void onFailedToDisplayAd(InterstitialAd ad) { events.add("failed to display"); }
        @Override public void onClosedAd(InterstitialAd ad) { events.add("closed"); }
    }

    /**
     * One line item of the stand-in ad engine's table, in single-quoted JSON.
     */
    protected static String lineItem(String slot, String type, String vic, String extra) {
        // For example, lineItem("inter", "Interstitial", "/1/inter", "") maps 'inter' to one line
        // item with id 101, cpm 2.5 and a 320x480 third-party content. Because extra is appended
        // inside the object, a non-empty extra must begin with a comma.
        return "'" + slot + "': [{'lineItemId': 101, 'creativeId': 5001, 'adSlotName': '" + slot + "', 'adSlotType': '"
            + type + "', 'cpm': 2.5, 'redirectUrl': 'https://example.com', 'contents': [{'contentClass': 'THIRDPARTY',"
            + " 'vic': '" + vic + "', 'width': 320, 'height': 480}], 'zmc': 'coins', 'creditAmount': '10'" + extra + "}]";
    }

    protected static String json(String singleQuoted) {
        // Replaces every single quote, so a value cannot contain an apostrophe. Callers that need
        // nested JSON write the inner quotes as backslash-quote, which becomes \".
        return singleQuoted.replace('\'', '"');
    }
}
