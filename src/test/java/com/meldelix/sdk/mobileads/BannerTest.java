/*
 * Robolectric tests that banner and interstitial loads reach the ad request with the expected ad
 * unit, events and custom targeting. Each test first starts the local server with the shared line
 * items and then starts the SDK. Results are checked through the last loaded AdManagerAdRequest,
 * the flushed events and the track delegate. The last test checks keyword conversion directly and
 * needs no server.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.gamintegration.GAMUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Banner views, and Amazon prebid bids on GAM requests.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest extends SdkTestSupport {
    /**
     * Four line items named banner, inter, other and zero. The prebid test gives slot data for
     * every ad unit here except "/1/other".
     */
    private static final String LINE_ITEMS = json("{" + lineItem("banner", "Banner", "/1/banner", "") + ","
        + lineItem("inter", "Interstitial", "/1/inter", "") + "," + lineItem("other", "Banner", "/1/other", "") + ","
        + lineItem("zero", "Banner", "/1/zero", "") + "}");

    /**
     * Waits for the "loaded" event for this slot, so any assertion that follows sees the request
     * for this load.
     */
    private BannerView loadedBanner(Activity activity, String slot) {
        // This helper always requests a 320x50 size.
        BannerView banner = MeldelixAdsManager.createBannerView(activity, slot, 320, 50);
        banner.load();
        waitForEvent("loaded " + slot);
        return banner;
    }

    @Test
    public void aBannerShowsItsAdAndReportsItsClicks() throws Exception {
        startServer(null, LINE_ITEMS);
        start(zadeContext(null), new ClientConfigOptions());
        // This is the overload without a size.
        BannerView banner = MeldelixAdsManager.createBannerView(activity(), "banner");
        banner.load();
        waitForEvent("loaded banner");

        // The banner's first child is the ad view; its ad unit must match the "banner" line item's
        // "/1/banner".
        AdManagerAdView adView = (AdManagerAdView) banner.getChildAt(0);
        assertEquals("/1/banner", adView.getAdUnitId());
        assertEquals("banner", MeldelixAdsManager.getLastBannerImpressionDetails(context).getAdSlotName());

        // The click should add four events after the impression, and the list comparison below
        // checks both their count and their order.
        adView.performClick();
        List<String> types = new ArrayList<>();
        for (JSONObject event : flushedEvents(5)) {
            types.add(event.getString("type"));
        }
        assertEquals(List.of("impression", "click", "clickDetails", "bannerExpand", "bannerCollapse"), types);

        // destroy is expected to remove the ad view, leaving no children.
        banner.destroy();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void amazonBidsBecomeCustomTargetingOfTheGamRequest() throws Exception {
        startServer(null, LINE_ITEMS);
        MeldelixAdsManager.setTrackCallback(delegate);
        // Prebid entries for the banner and the interstitial ad units, plus a "/1/zero" entry with
        // a width and height of 0.
        start(zadeContext(new JSONArray(json("["
            + "{'ad_unit': '/1/banner', 'name': 'Banner', 'amazon_uuid': 'u1', 'height': 50, 'width': 320},"
            + "{'ad_unit': '/1/inter', 'name': 'Interstitial', 'amazon_uuid': 'u2', 'height': 480, 'width': 320},"
            + "{'ad_unit': '/1/zero', 'name': 'Banner', 'amazon_uuid': 'u3', 'height': 0, 'width': 0}]"))),
            new ClientConfigOptions());
        assertTrue(MeldelixAdsManager.isAmazonPrebidEnabled());
        Activity activity = activity();

        loadedBanner(activity, "banner");
        // The expected slot value contains the banner's 320x50 size; the interstitial check below
        // expects its 320x480 size instead.
        assertEquals("m320x50p1", AdManagerAdRequest.getLastLoaded().getCustomTargeting().getString("amznslots"));
        // No answer to the consent prompt yet: non-personalized ads.
        assertEquals("1", AdManagerAdRequest.getLastLoaded().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // A successful bid is also reported through the track delegate, with the slot's name, ad
        // unit and uuid.
        assertTrue(delegate.has("track ccb_loadedBids app-1 amazon:amazon-app:Banner:/1/banner u1"));

        AdListener listener = new AdListener();
        InterstitialAd interstitial = MeldelixAdsManager.createInterstitialAd(activity, "inter");
        interstitial.setListener(listener);
        interstitial.load();
        waitFor(() -> listener.events.contains("loaded"));
        assertEquals("m320x480p1", AdManagerAdRequest.getLastLoaded().getCustomTargeting().getString("amznslots"));

        // No slot data, then a failed bid: both load without keywords.
        loadedBanner(activity, "other");
        // "other" has no prebid entry, so its request carries no custom targeting at all.
        assertTrue(AdManagerAdRequest.getLastLoaded().getCustomTargeting().isEmpty());
        loadedBanner(activity, "zero");
        Bundle targeting = AdManagerAdRequest.getLastLoaded().getCustomTargeting();
        assertTrue(targeting.isEmpty());
        // The zero-size entry gets a failed-bid track instead of targeting.
        assertTrue(delegate.has("track ccb_failedLoadBids app-1 amazon:amazon-app:Banner:/1/zero"));
        // Clearing the callback stops the delegate from receiving track calls made after this
        // test.
        MeldelixAdsManager.setTrackCallback(null);
    }

    @Test
    public void keywordsConvertToAndFromCustomTargeting() {
        // The expected map shows each comma-separated pair trimmed and split at its first colon,
        // so "b:2:3" keeps "2:3", while ":x", with an empty key, and "c", with no colon, are
        // dropped.
        Map<String, String> targeting = GAMUtils.convertGAMKeywordsToMap("a:1, b:2:3,:x,c");
        assertEquals(Map.of("a", "1", "b", "2:3"), targeting);
        assertTrue(GAMUtils.convertGAMKeywordsToMap(null).isEmpty());
        assertEquals("a:1,b:2", GAMUtils.joinKeywords(List.of("a:1", "b:2")));
    }
}
