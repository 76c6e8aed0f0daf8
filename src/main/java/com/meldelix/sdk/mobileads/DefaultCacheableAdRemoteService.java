/*
 * Runs the ad engine's two calls, ad selection and event reporting, each after fetching an
 * anonymous auth session through AuthProvider. selectAds is asynchronous: the session callback
 * builds the parameters and an AdEngineCall runs them with executeAsync; without a session, the
 * completion gets an empty result posted to the main looper. reportEvents is synchronous: it waits
 * on a latch for the session and then runs the call with execute on the calling thread, blocking
 * it. Every successful session writes its ids into the shared AdConfiguration, which the report
 * service reads when it builds events.
 */
package com.meldelix.sdk.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.auth.AbstractAuthCallback;
import com.meldelix.sdk.mobileads.auth.AnonymousSession;
import com.meldelix.sdk.mobileads.auth.AuthProvider;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiCall;
import com.meldelix.sdk.mobileads.service.ApiResult;
import com.meldelix.sdk.mobileads.service.ApiToken;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.ZadeAppLoadId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls the ad engine at {base}/v1/adengine/{method}. The base is the ad engine URL override when
 * one is set, else the API default of ApiCall.
 */
public class DefaultCacheableAdRemoteService implements AdRemoteService {
    private static final String LOG_TAG = DefaultCacheableAdRemoteService.class.getSimpleName();
    private static final String PLUGIN = "adengine";
    private static final String VERSION = "v1";
    /**
     * Bounds how long reportEvents waits for the session callback; if the wait runs out first,
     * session[0] is normally still null and the call returns false.
     */
    private static final long SESSION_TIMEOUT_SECONDS = 30;

    private final AuthProvider mAuthProvider;
    private final AdConfiguration mConfiguration;
    private final int mClientId;
    private final AdTargetingParameters mUserParameters;
    private final String mUnityVersion;
    /**
     * volatile so a change made on one thread is seen by calls built on another; each call reads
     * it once, in the AdEngineCall constructor.
     */
    private volatile String mAdEngineUrlOverride;
    private AdReportService mReportService;

    public DefaultCacheableAdRemoteService(AuthProvider authProvider, AdConfiguration configuration, int clientId,
        AdTargetingParameters userParameters, String adEngineUrlOverride, String unityVersion) {
        mAuthProvider = authProvider;
        mConfiguration = configuration;
        mClientId = clientId;
        mUserParameters = userParameters;
        mAdEngineUrlOverride = adEngineUrlOverride;
        mUnityVersion = unityVersion;
    }

    @Override
    public void setReportService(AdReportService reportService) {
        mReportService = reportService;
    }

    @Override
    public void setAdEngineUrlOverride(String urlOverride) {
        mAdEngineUrlOverride = urlOverride;
    }

    /**
     * Sends the user context's parameters together with the given ones, which win on a clash.
     */
    @Override
    public void selectAds(final String slotName, final LineItem.AdSlotType slotType, Map<String, Object> targeting,
        final CompletionBlock<AdSlotResult> completion) {
        // Merge order: user context parameters go in first and putAll overwrites them, so if the
        // user context gives "age" 30 and targeting gives "age" 25, 25 is sent.
        final Map<String, Object> allTargeting = new HashMap<String, Object>();
        mUserParameters.addToMap(allTargeting);
        allTargeting.putAll(targeting);

        withSession(session -> {
            if (session == null) {
                // No session: the caller still gets a callback, with a result built from
                // SimpleHttpResponse(0, null), run on the main thread.
                final AdSlotResult noResult = new AdSlotResult(new SimpleHttpResponse(0, null));
                new Handler(Looper.getMainLooper()).post(() -> completion.onComplete(noResult));
                return;
            }
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("appId", mConfiguration.getAppId());
            parameters.put("clientId", mClientId);
            // The zid is taken from this session; withSession has just copied the same value into
            // the configuration.
            parameters.put("zid", session.getZid());
            parameters.put("appLoadId", ZadeAppLoadId.INSTANCE.get());
            parameters.put("unityVersion", mUnityVersion);
            parameters.put("slotName", slotName);
            parameters.put("slotType", slotType.name());
            // The merged map is sent as a nested JSON object; AdEngineCall then wraps the whole
            // parameter map in one more JSONObject.
            parameters.put("targeting", new JSONObject(allTargeting));
            new AdEngineCall<AdSlotResult>("selectAds", parameters, session) {
                @Override
                public AdSlotResult createResult(SimpleHttpResponse response) {
                    return new AdSlotResult(response);
                }
            }.executeAsync(completion);
        });
    }

    @Override
    public boolean reportEvents(List<AdEvent> events) {
        // The lambda can capture only effectively final locals, so the session is passed out
        // through this one-element array, and the latch marks when it is set.
        final AnonymousSession[] session = new AnonymousSession[1];
        final CountDownLatch latch = new CountDownLatch(1);
        withSession(result -> {
            session[0] = result;
            latch.countDown();
        });
        try {
            // The boolean result of await is ignored; a timeout or an interrupt falls through to
            // the null check below.
            latch.await(SESSION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that throwing InterruptedException cleared, so the
            // caller can still see it.
            Thread.currentThread().interrupt();
        }
        if (session[0] == null) {
            return false;
        }

        // Events go out in list order, as one JSON array under the key "events".
        JSONArray eventsJson = new JSONArray();
        for (AdEvent event : events) {
            eventsJson.put(event.toJSONObject());
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("events", eventsJson);
        ApiResult result = new AdEngineCall<ApiResult>("reportEvents", parameters, session[0]) {
            @Override
            public ApiResult createResult(SimpleHttpResponse response) {
                return new ApiResult(response);
            }
        }.execute();
        // Non-null data counts as success; DefaultAdReportService deletes the batch on true and
        // marks it for another attempt on false.
        return result.getData() != null;
    }

    /**
     * Hands the auth session to the block, or null when there is none. The session's ids go into
     * the configuration.
     */
    private void withSession(final CompletionBlock<AnonymousSession> block) {
        mAuthProvider.initializeUserSession(new AbstractAuthCallback(false) {
            @Override
            public void onSuccess(AnonymousSession session) {
                // Both the zid and the player id take the session's zid.
                mConfiguration.setZid(session.getZid());
                mConfiguration.setPlayerId(session.getZid());
                mConfiguration.setSnid(session.getSnid());
                // The configuration is updated before the block runs, so the block and any event
                // created after this see the new ids.
                block.onComplete(session);
            }

            @Override
            public void onError(String errorMessage) {
                AdLog.e(LOG_TAG, "No auth session for the ad engine: " + errorMessage);
                block.onComplete(null);
            }
        });
    }

    /**
     * Binds one ad engine method to the plugin and version, the session's API token and the
     * configured app id; subclasses only turn the HTTP response into a result.
     */
    private abstract class AdEngineCall<T extends ApiResult> extends ApiCall<T> {
        private final JSONObject mParameters;

        AdEngineCall(String method, Map<String, Object> parameters, AnonymousSession session) {
            super(PLUGIN, method, VERSION);
            // The map is converted once, at construction, so later changes to the caller's map do
            // not reach the request.
            mParameters = new JSONObject(parameters);
            setToken(new ApiToken(session.getApiToken()));
            setOverrideAppId(mConfiguration.getAppId());
            // A null or empty override keeps ApiCall's default base URL.
            if (!TextUtils.isEmpty(mAdEngineUrlOverride)) {
                setBaseUrl(mAdEngineUrlOverride);
            }
        }

        @Override
        public JSONObject getParameters() {
            return mParameters;
        }
    }
}
