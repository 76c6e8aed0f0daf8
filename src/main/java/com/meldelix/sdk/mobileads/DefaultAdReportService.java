/*
 * Turns ad reports into AdEvent rows and sends them in batches through the remote service. Every
 * database access and every flush runs as a message on one Handler bound to the given
 * HandlerThread, so inserts and flushes run one after another, in post order. start must run
 * before any report or flush, because mHandler is null until then; pause and resume only stop and
 * restart the periodic flush. Each event takes the configuration's ids when it is created, not
 * when it is sent.
 */
package com.meldelix.sdk.mobileads;

import android.os.Handler;
import android.os.HandlerThread;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.List;

/**
 * Each report becomes one AdEvent, saved in the local store on the handler thread. A flush, run
 * every FLUSH_INTERVAL_MILLIS while not paused, sends the events that are not pending: they are
 * marked pending, sent, and deleted once the ad engine took them. When the send fails they are
 * marked not pending again with their attempt count raised, and go out with the next flush.
 */
public class DefaultAdReportService implements AdReportService {
    /**
     * The delay is posted again after each flush returns, so it counts from the end of one flush,
     * and a slow send pushes the next one back.
     */
    static final long FLUSH_INTERVAL_MILLIS = 30000L;

    private final AdRemoteService mRemoteService;
    private final DefaultAdLocalStorage mLocalStorage;
    private final AdConfiguration mConfiguration;
    private final HandlerThread mHandlerThread;
    /**
     * Null until start; save and flush dereference it, so a report or flush before start throws
     * NullPointerException.
     */
    private Handler mHandler;

    /**
     * Posts itself again after each run, so one post keeps the cycle going until pause or resume
     * removes it from the queue.
     */
    private final Runnable mPeriodicFlush = new Runnable() {
        @Override
        public void run() {
            flushEvents();
            mHandler.postDelayed(this, FLUSH_INTERVAL_MILLIS);
        }
    };

    public DefaultAdReportService(AdRemoteService remoteService, DefaultAdLocalStorage localStorage,
        AdConfiguration configuration, HandlerThread handlerThread) {
        mRemoteService = remoteService;
        mLocalStorage = localStorage;
        mConfiguration = configuration;
        mHandlerThread = handlerThread;
    }

    /**
     * Needs the handler thread started. The periodic flush starts with it.
     */
    void start() {
        // HandlerThread.getLooper returns null when the thread is not running, which is why start
        // needs the thread started.
        mHandler = new Handler(mHandlerThread.getLooper());
        resume();
    }

    /**
     * Before start, while the SDK is still signing in, there is no periodic flush to stop or start.
     */
    void pause() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mPeriodicFlush);
        }
    }

    void resume() {
        if (mHandler != null) {
            // Removing first keeps a single periodic flush queued, however often resume is called;
            // the first flush after resuming comes a full interval later, not at once.
            mHandler.removeCallbacks(mPeriodicFlush);
            mHandler.postDelayed(mPeriodicFlush, FLUSH_INTERVAL_MILLIS);
        }
    }

    /**
     * Sends the stored events now, on the handler thread.
     */
    public void flush() {
        // Queued behind any saves already posted, so every event reported before this call is in
        // the database when this flush reads it.
        mHandler.post(this::flushEvents);
    }

    @Override
    public void reportClick(LineItem ad, String url) {
        save(createEvent("click", ad).set("url", url));
    }

    @Override
    public void reportClickDetails(LineItem ad, String networkRequestId, String networkType, String adGroupId) {
        save(createDetailsEvent("clickDetails", ad, networkRequestId, networkType, adGroupId));
    }

    @Override
    public void reportBannerExpandDetails(LineItem ad, String networkRequestId, String networkType, String adGroupId) {
        save(createDetailsEvent("bannerExpand", ad, networkRequestId, networkType, adGroupId));
    }

    @Override
    public void reportBannerCollapseDetails(LineItem ad, String networkRequestId, String networkType, String adGroupId) {
        save(createDetailsEvent("bannerCollapse", ad, networkRequestId, networkType, adGroupId));
    }

    @Override
    public void reportImpression(LineItem ad, String impressionId, String networkType) {
        save(createEvent("impression", ad).set("impressionId", impressionId).set("networkType", networkType));
    }

    @Override
    public void reportFailedLoadAd(String slotName, AdEvent.FailedLoadAdCause cause, String unfulfilledMask) {
        // With no line item, the event carries only the configuration ids plus the slot, the cause
        // string and the mask.
        save(createEvent("failedLoadAd", null).set("adSlotName", slotName).set("cause", cause.causeString)
            .set("unfulfilledMask", unfulfilledMask));
    }

    void reportCreditProcessed(IncentivizedCredit credit) {
        save(createEvent("creditProcessed", null).set("creditId", credit.getCreditId())
            .set("transactionId", credit.getTransactionId()).set("zmc", credit.getZmc())
            .set("creditAmount", credit.getCreditAmount()));
    }

    private AdEvent createEvent(String type, LineItem ad) {
        // The zid is read from the configuration now; DefaultCacheableAdRemoteService.withSession
        // writes it there, so an event made before the first session carries whatever zid the
        // configuration held then.
        AdEvent event = new AdEvent(type).set("appId", mConfiguration.getAppId())
            .set("clientId", mConfiguration.getClientId()).set("zid", mConfiguration.getZid());
        if (ad != null) {
            // With a line item, its ids are copied in; reportImpression then sets impressionId
            // again with its own argument.
            event.set("adSlotName", ad.getAdSlotName()).set("lineItemId", ad.getLineItemId())
                .set("creativeId", ad.getCreativeId()).set("impressionId", ad.getImpressionId())
                .set("requestId", ad.getRequestId());
        }
        return event;
    }

    private AdEvent createDetailsEvent(String type, LineItem ad, String networkRequestId, String networkType,
        String adGroupId) {
        return createEvent(type, ad).set("networkRequestId", networkRequestId).set("networkType", networkType)
            .set("adGroupId", adGroupId);
    }

    /**
     * Each event is inserted in its own transaction on the handler thread;
     * setTransactionSuccessful is reached only when insertEvent returns, and close runs either
     * way.
     */
    private void save(final AdEvent event) {
        mHandler.post(() -> {
            ZMobileAdsDatabase database = mLocalStorage.openDatabase();
            try {
                database.insertEvent(event);
                database.setTransactionSuccessful();
            } finally {
                database.close();
            }
        });
    }

    /**
     * Claims the batch and commits in a first transaction, sends with no transaction open, then
     * settles the batch in a second one. The send can wait up to SESSION_TIMEOUT_SECONDS for a
     * session plus the request time, and it blocks this handler thread, so saves posted meanwhile
     * wait in the queue.
     */
    private void flushEvents() {
        List<AdEvent> events;
        ZMobileAdsDatabase database = mLocalStorage.openDatabase();
        try {
            events = database.getAllNonPendingEvents();
            database.updatePendingOnEvents(events, true);
            database.setTransactionSuccessful();
        } finally {
            database.close();
        }
        // Nothing claimed: skip the network call and the second transaction.
        if (events.isEmpty()) {
            return;
        }

        boolean sent = mRemoteService.reportEvents(events);

        database = mLocalStorage.openDatabase();
        try {
            if (sent) {
                // Only the sent batch is deleted; events saved while the send was waiting were not
                // in it and stay for the next flush.
                database.deletePendingEvents(events);
            } else {
                // Failure: release the batch and raise each event's count in memory, then store
                // it; for example, an event at attempt count 2 is stored as 3 and is sent again by
                // the next periodic or explicit flush.
                database.updatePendingOnEvents(events, false);
                for (AdEvent event : events) {
                    event.incrementAttemptCount();
                }
                database.updateEventAttemptCount(events);
            }
            database.setTransactionSuccessful();
        } finally {
            database.close();
        }
    }
}
