/* Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls. Loads and shows happen locally; no server is reached. */
package com.google.ads.mediation.admob;

/**
 * Mediation adapter marker; only its class is used, as the key of network extras.
 */
public class AdMobAdapter {
}
