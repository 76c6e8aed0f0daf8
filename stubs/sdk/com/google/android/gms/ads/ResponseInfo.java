/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.android.gms.ads;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.UUID;

/**
 * Describes the response of one loaded ad: a fresh response id, always served by AdMobAdapter.
 */
public class ResponseInfo {
    private final String mResponseId = UUID.randomUUID().toString();

    /**
     * Used by the stand-in ads of the other packages when a load succeeds.
     */
    public ResponseInfo() {
    }

    public String getResponseId() {
        return mResponseId;
    }

    public String getMediationAdapterClassName() {
        return AdMobAdapter.class.getName();
    }
}
