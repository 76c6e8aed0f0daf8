/*
 * Checks that one start of the SDK against the local server's experiments table picks MoPub as the
 * mediator and applies each of the three experiments: the pre-init ad unit with its adapter
 * config, the ILRD bucket variant, and the Amazon prebid slot map. Each experiment has a single
 * variant of weight 1, so the server assigns it to any player.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.mopub.common.MoPub;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start job with the default mediator, MoPub, and the EOS experiments that reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkTestSupport {
    @Test
    public void startsThroughAuthAndEosWithTheDefaultMediator() throws Exception {
        // The config and context variables are strings that hold JSON of their own, so their inner
        // quotes are escaped; the adapter key and Amazon id checks below show the SDK parses them.
        startServer(json("{"
            + "'mopub_pre_init': {'variants': [{'name': 'a', 'weight': 1, 'variables': {'enabled': true,"
            + "  'adunitid': 'preinit-unit', 'config': '{\\'com.net.Adapter\\': {\\'key\\': \\'v\\'}}'}}]},"
            + "'ilrd_bucket': {'variants': [{'name': 'bucket-7', 'weight': 1, 'variables': {'enabled': true}}]},"
            + "'zade_amazon': {'variants': [{'name': 'a', 'weight': 1, 'variables': {'enabled': true, 'context':"
            + "  '{\\'mopub\\': [{\\'ad_unit\\': \\'/1/b\\', \\'name\\': \\'Banner\\', \\'amazon_uuid\\': \\'u1\\', \\'height\\': 50, \\'width\\': 320}]}'}}]}"
            + "}"), null);
        start(zadeContext(new JSONArray()), new ClientConfigOptions());

        assertTrue(delegate.events.contains("started zade"));
        assertEquals(MediatorType.MOPUB, MeldelixAdsManager.getInstance().getMediatorType());
        assertTrue(MoPub.isSdkInitialized());
        assertEquals("preinit-unit", MoPub.getSdkConfiguration().getAdUnitId());
        // The config string becomes a map from adapter class name to that adapter's key and value
        // map.
        assertEquals("v", MoPub.getSdkConfiguration().getMediatedNetworkConfigurations().get("com.net.Adapter").get("key"));
        assertEquals("bucket-7", MeldelixAdsManager.getMeldelixMoPubILRDBucket().getAssignment().getVariant());
        assertTrue(MeldelixAdsManager.isAmazonPrebidEnabled());
        // The ad_unit value "/1/b" is the lookup key, and amazon_uuid becomes the Amazon id.
        assertEquals("u1", MeldelixAdsManager.getAmazonPrebidConfigData().get("/1/b").getAmazonId());

        // A second start is ignored.
        MeldelixAdsManager.start(context, zadeContext(null), SIGN_IN, "app-1", 7, delegate, new ClientConfigOptions());
        // The event list still holds the first start's event, so only a count of exactly one shows
        // that the second start added nothing.
        assertEquals(1, delegate.events.stream().filter("started zade"::equals).count());
    }
}
