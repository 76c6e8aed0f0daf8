package com.meldelix.sdk.mobileads;

import org.json.JSONObject;

/**
 * Class to hold Meldelix or MoPub impression Data for consuming applications to be able to get
 * highest level details of the impression that was actually served without having to
 * dive into underlying vendor objects
 */
public class MeldelixImpressionData {
  public static final String IMPRESSION_SOURCE_MELDELIX = "meldelix";
  public static final String IMPRESSION_SOURCE_MOPUB = "mopub";

  private static final String LOG_TAG = MeldelixImpressionData.class.getSimpleName();

  private final JSONObject mImpressionData;
  private final String mSource;

  private MeldelixImpressionData(final JSONObject impressionData, final String source) {
    mImpressionData = impressionData;
    mSource = source;
  }

  /**
   * Stores the given reference and source as they are, with no check against the IMPRESSION_SOURCE
   * constants. Later changes to the JSONObject show through getImpressionData.
   */
  static MeldelixImpressionData create(final JSONObject impressionData, final String source) {
    return new MeldelixImpressionData(impressionData, source);
  }

  public String getSource() {
    return mSource;
  }

  public JSONObject getImpressionData() {
    return mImpressionData;
  }
}
