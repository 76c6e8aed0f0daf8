/*
 * Builds tracking records for SDK events and hands them to a callback that the app developer
 * registers. Shared static state includes the app id, two SDK version strings and a per-key
 * request counter. Each track method reads that state while it fills a TrackContext, so the
 * setters must run first or the fields carry null. Each track method then funnels into
 * makeTrackCall. makeTrackCall logs the record and forwards its eight fields to the callback, or
 * stops after logging when no callback is set.
 */
package com.meldelix.sdk.mobileads;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.TrackContext;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Internal tracker facility that will make calls to a previously
 * setup callback.
 *
 * This is the responsibility of the developer to implement
 * anything to do with the making the tracking call. This includes
 * the networking stack, etc.
 */
public class MeldelixAdsTracker {
    private static final String LOG_TAG = MeldelixAdsTracker.class.getSimpleName();

    /**
     * Running request totals keyed by the phylum string passed to trackRadxLoadBid; entries are
     * never removed, so counts keep growing for the life of the process.
     */
    private static Map<String, Integer> totalRequestsByAdSize = new HashMap<String, Integer>();

    /**
     * Private so the class is used only through its static members.
     */
    private MeldelixAdsTracker() {
    }

  /**
   * Event names, each passed as the first TrackContext constructor argument by exactly one track
   * method below.
   */
  private static final String RADX_INITIALIZED        = "radx_initialized";
  private static final String RADX_LOAD_BID_STARTED   = "radx_loadBid_started";
  private static final String RADX_FAILED_LOAD_BID    = "radx_failedLoadBid";
  private static final String RADX_LOADED_BID         = "radx_loadedBid";
  private static final String RADX_LOAD_BID           = "radx_loadBid";
  private static final String CCB_LOAD_BIDS           = "ccb_loadBids";
  private static final String CCB_LOADED_BIDS         = "ccb_loadedBids";
  private static final String CCB_FAILED_LOAD_BIDS    = "ccb_failedLoadBids";

    // An interface that will make tracking calls
    private static AdsTrackDelegate    mTrackCallback = null;
    // application ID
    private static String appId;
    // radxSdkVersion
    private static String radxSdkVersion;
    // prebidMobileSdkVersion
    private static String prebidMobileSdkVersion;


    /*
     * Public methods
     */

    /**
     * Sets the developer's tracking callback.
     *
     * @param trackCallback
     *            : An implementation of the AdsTrackDelegate interface
     */
    public static void setTrackCallback(AdsTrackDelegate trackCallback) {
        // Passing null turns forwarding off again, because makeTrackCall checks for null before
        // each call.
        mTrackCallback = trackCallback;
    }

    /**
     * Sets the application id.
     *
     * @param appId : String
     */
    public static void setAppId(String appId) {
        MeldelixAdsTracker.appId = appId;
    }


  /**
   * Sets the radx version string
   *
   * @param version : String
   */
  public static void setRadxSdkVersion(String version) {
    MeldelixAdsTracker.radxSdkVersion = version;
  }

  /**
   * Sets the prebid mobile SDK version
   * 
   * @param version : String
   */
  public static void setPrebidMobileSdkVersion(String version) {
    MeldelixAdsTracker.prebidMobileSdkVersion = version;
  }

    /**
     * Makes a tracking call with the specified TrackContext object. If there is
     * no tracking callback, returns gracefully.
     *
     * @param trackContext
     */
    public static void makeTrackCall(TrackContext trackContext) {
        // Logging happens before the callback check, so records are logged even when nothing is
        // registered.
        AdLog.d(LOG_TAG, trackContext + "");

        // Ensure we have a valid callback
        if (mTrackCallback == null) {
            return;
        }

        // Utilize the callback
        mTrackCallback.makeTrackCall(trackContext.getCounter(), trackContext.getKingdom(),
                trackContext.getPhylum(), trackContext.getClazz(),
                trackContext.getFamily(), trackContext.getGenus(),
                trackContext.getValue(), trackContext.getMilestone());
    }


  /**
   * The value field is the elapsed time since startTimeMillis, for example a start of 1000 and a
   * current time of 1250 gives "250". On success the app id goes to genus; on failure the error
   * message goes to phylum instead.
   */
  public static void trackRadxInitialized(String radxAppId, long startTimeMillis, boolean success, String errorMessage) {
    // The error is logged whether or not success is true.
    if (null != errorMessage) {
      AdLog.e(LOG_TAG, errorMessage);
    }

    TrackContext tc = new TrackContext(RADX_INITIALIZED, appId);
    tc.setValue(Long.toString(System.currentTimeMillis() - startTimeMillis));
    tc.setFamily(prebidMobileSdkVersion);
    tc.setClazz(radxSdkVersion);

    if (success) {
      tc.setMilestone("success");
      tc.setGenus(radxAppId);
    } else {
      tc.setMilestone("fail");
      tc.setPhylum(errorMessage);
    }

    MeldelixAdsTracker.makeTrackCall(tc);
  }

  public static void trackRadxLoadBidStarted(String bidId, String impressionId) {
    TrackContext tc = new TrackContext(RADX_LOAD_BID_STARTED, appId);
    tc.setClazz(bidId);
    tc.setFamily(impressionId);
    MeldelixAdsTracker.makeTrackCall(tc);
  }

  /**
   * The elapsed time is stringified into value and the error text rides in milestone.
   */
  public static void trackRadxFailedLoadBid(String clazz, String phylum, String family , String genus, long gameSpendTime, String errorMessage) {
    TrackContext tc = new TrackContext(RADX_FAILED_LOAD_BID, appId);
    tc.setClazz(clazz);
    tc.setGenus(genus);
    tc.setPhylum(phylum);
    tc.setFamily(family);
    tc.setValue(Long.toString(gameSpendTime));
    tc.setMilestone(errorMessage);
    MeldelixAdsTracker.makeTrackCall(tc);
  }

  /**
   * Same field layout as the failed-bid record, with monetization data in place of the error text.
   */
  public static void trackRadxLoadedBid(String clazz, String phylum, String family, String genus, long gameSpendTime, String monetizationData) {
    TrackContext tc = new TrackContext(RADX_LOADED_BID, appId);
    tc.setClazz(clazz);
    tc.setGenus(genus);
    tc.setPhylum(phylum);
    tc.setFamily(family);
    tc.setValue(Long.toString(gameSpendTime));
    tc.setMilestone(monetizationData);
    MeldelixAdsTracker.makeTrackCall(tc);
  }

  public static void trackRadxLoadBid(String clazz, String phylum, String family, String genus) {
    // The counter is bumped before the record is built, so the first call for a phylum reports "1"
    // and the second "2". A null or empty phylum reports "0" and is never stored.
    int requestCountForGivenSize  = MeldelixAdsTracker.incrementRequestCount(phylum);
    TrackContext tc = new TrackContext(RADX_LOAD_BID, appId);

    tc.setClazz(clazz);
    tc.setGenus(genus);
    tc.setPhylum(phylum);
    tc.setFamily(family);
    // running count of requests seen so far for the same phylum value
    tc.setMilestone(String.valueOf(requestCountForGivenSize));
    MeldelixAdsTracker.makeTrackCall(tc);
  }

  public static void trackCCBLoadBids(String params, String impressionId, String failed) {
    TrackContext tc = new TrackContext(CCB_LOAD_BIDS, appId);
    // clazz comes from the stored SDK version rather than from a parameter.
    tc.setClazz(MeldelixAdsTracker.radxSdkVersion);
    tc.setPhylum(params);
    tc.setFamily(impressionId);
    tc.setMilestone(failed);
    MeldelixAdsTracker.makeTrackCall(tc);
  }

  public static void trackCCBLoadedBids(String biddingId, String params, String impressionId, long counter, String monetization) {
    TrackContext tc = new TrackContext(CCB_LOADED_BIDS, appId);
    tc.setClazz(biddingId);
    tc.setPhylum(params);
    tc.setFamily(impressionId);
    tc.setValue(Long.toString(counter));
    tc.setMilestone(monetization);
    MeldelixAdsTracker.makeTrackCall(tc);
  }

  public static void trackCCBFailedLoadBids(String params, String impressionId, long counter, String exception) {
    TrackContext tc = new TrackContext(CCB_FAILED_LOAD_BIDS, appId);
    tc.setPhylum(params);
    tc.setFamily(impressionId);
    tc.setValue(Long.toString(counter));
    tc.setMilestone(exception);
    MeldelixAdsTracker.makeTrackCall(tc);
  }


    /*
     * Private utility methods
     */

    private static int incrementRequestCount(String key) {
        // TextUtils.isEmpty is true for both null and "", and either case returns 0 without
        // touching the map.
        if (!TextUtils.isEmpty(key)) {
            Integer requestCountForGivenSize;
            // Example: with "300x250" already at 2, this yields 3 and stores 3. An unseen key
            // starts at 1.
            if (MeldelixAdsTracker.totalRequestsByAdSize.containsKey(key))
                requestCountForGivenSize = MeldelixAdsTracker.totalRequestsByAdSize.get(key) + 1;
            else
                requestCountForGivenSize = 1;

            MeldelixAdsTracker.totalRequestsByAdSize.put(key, requestCountForGivenSize);

            return requestCountForGivenSize;
        } else
            return 0;
    }
}
