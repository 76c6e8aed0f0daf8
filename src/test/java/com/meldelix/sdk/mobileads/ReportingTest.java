/*
 * Checks how reported events move from the SDK's local database to the server. A failed send
 * leaves the events stored with a higher attempt count, and the next flush delivers them. Pausing
 * stops the periodic flush on the AdsPeriodicTasks thread until resume. The last test drives the
 * database directly to check batch updates and deletes.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.standin.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Reported events: stored, flushed to the ad engine, kept on a failed send; pause and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest extends SdkTestSupport {
    private List<AdEvent> storedEvents() {
        // Opens a fresh handle on every call and closes it in finally, so repeated polling from
        // waitFor leaves no handle open.
        ZMobileAdsDatabase database = new ZMobileAdsDatabase(context).open();
        try {
            return database.getAllNonPendingEvents();
        } finally {
            database.close();
        }
    }

    /**
     * The looper of the SDK's thread for periodic tasks.
     */
    private static Looper tasksLooper() {
        // get() throws if no such thread exists, so this is called only after the SDK has started.
        return ShadowLooper.getAllLoopers().stream()
            .filter(looper -> looper.getThread().getName().equals("AdsPeriodicTasks")).findFirst().get();
    }

    private void reportFailedLoad() {
        // These tests start the server with no line items, so the load fails and stores a
        // failedLoadAd event.
        MeldelixAdsManager.createInterstitialAd(activity(), "empty").load();
        waitForEvent("failed empty");
    }

    @Test
    public void aFailedSendKeepsTheEventsForTheNextFlush() throws Exception {
        startServer(null, null);
        start(zadeContext(null), new ClientConfigOptions());
        reportFailedLoad();
        // Stopping the server first makes the next send fail.
        server.stop();

        ((DefaultAdReportService) MeldelixAdsManager.getInstance().getAdFactory().getConfiguration().getReportService()).flush();
        // The failed send leaves the event stored with one attempt counted.
        waitFor(() -> storedEvents().stream().anyMatch(event -> event.getAttemptCount() == 1));

        // The ad engine is back at another address.
        server = StandInServer.start(null, null);
        // The override points the SDK at the new address, and tearDown clears it again.
        MeldelixAdsManager.setAdEngineUrlOverride(server.getUrl());
        assertEquals("failedLoadAd", flushedEvents(1).get(0).getString("type"));
        waitFor(() -> storedEvents().isEmpty());
    }

    @Test
    public void pauseStopsThePeriodicFlushAndResumeStartsIt() throws Exception {
        startServer(null, null);
        start(zadeContext(null), new ClientConfigOptions());
        reportFailedLoad();

        MeldelixAdsManager.pause(activity());
        assertTrue(MeldelixAdsManager.isPaused());
        // Idles the periodic-task looper for two flush intervals while paused, and no events reach
        // the server.
        shadowOf(tasksLooper()).idleFor(Duration.ofMillis(2 * DefaultAdReportService.FLUSH_INTERVAL_MILLIS));
        assertTrue(server.getReportedEvents().isEmpty());

        MeldelixAdsManager.resume(activity());
        assertFalse(MeldelixAdsManager.isPaused());
        // The last two IronSource calls show that pause and resume were forwarded in that order.
        assertEquals(List.of("pause", "resume"), IronSource.CALLS.subList(IronSource.CALLS.size() - 2, IronSource.CALLS.size()));
        // One interval after resume is enough for the periodic flush to send the stored event.
        shadowOf(tasksLooper()).idleFor(Duration.ofMillis(DefaultAdReportService.FLUSH_INTERVAL_MILLIS));
        waitFor(() -> server.getReportedEvents().size() == 1);
    }

    @Test
    public void theDatabaseWorksInBatches() {
        ZMobileAdsDatabase database = new ZMobileAdsDatabase(context).open();
        try {
            for (int i = 0; i < 250; i++) {
                database.insertEvent(new AdEvent("e" + i));
            }
            List<AdEvent> events = database.getAllNonPendingEvents();
            // Raises the in-memory attempt count of events 200 to 249. The update then writes all
            // 250 rows and returns 250.
            for (int i = 200; i < 250; i++) {
                events.get(i).incrementAttemptCount();
            }
            assertEquals(250, database.updateEventAttemptCount(new ArrayList<>(events)));
            // Marking the first 150 pending leaves 100 non-pending events.
            assertEquals(150, database.updatePendingOnEvents(events.subList(0, 150), true));
            assertEquals(100, database.getAllNonPendingEvents().size());

            // Given the full list, only the 150 pending events are deleted, leaving 100 rows, of
            // which the 50 bumped ones have attempt count 1.
            assertEquals(150, database.deletePendingEvents(events));
            assertEquals(100, database.getEventCount());
            assertEquals(50, database.getAllNonPendingEvents().stream().filter(e -> e.getAttemptCount() == 1).count());
            database.setTransactionSuccessful();
        } finally {
            database.close();
        }
    }
}
