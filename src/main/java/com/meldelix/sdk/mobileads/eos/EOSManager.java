/*
 * Fetches experiment assignments once a user session exists and keeps them for later lookup. start
 * stores the listener and begins auth; on success the session's API token goes to EOSService, and
 * its completion block stores the result map and notifies the listener. On an auth error the
 * listener is still notified, with whatever map is currently held. getAssignment reads that shared
 * map, so it returns null until a fetch has stored one.
 */
package com.meldelix.sdk.mobileads.eos;

import com.meldelix.sdk.mobileads.auth.AbstractAuthCallback;
import com.meldelix.sdk.mobileads.auth.AnonymousSession;
import com.meldelix.sdk.mobileads.auth.AuthProvider;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.List;
import java.util.Map;

public class EOSManager {
    private static final String LOG_TAG = EOSManager.class.getSimpleName();
    /**
     * Null until a fetch completes, and null again if the result could not be parsed, since the
     * completion block copies the result's map as it is.
     */
    private Map<String, EOSAssignment> assignments;
    private FetchAssignmentsListener fetchAssignmentsListener;
    private EOSService service = new EOSService();

    public EOSAssignment getAssignment(String assignmentToFetch) {
        EOSAssignment assignment = null;
        // Guards both the not-yet-fetched state and unknown names, so callers get null instead of
        // an exception.
        if(assignments != null && assignments.containsKey(assignmentToFetch)) {
            assignment = assignments.get(assignmentToFetch);
        }
        return assignment;
    }

    /**
     * Passes the current map, which may be null, so listeners must handle a null map.
     */
    private void raiseEvent() {
        if(fetchAssignmentsListener != null) {
            fetchAssignmentsListener.onFetchAssignmentsComplete(assignments);
        }
    }

    public void start(final AuthProvider authProvider, final String appId, final String playerId, final int clientId, final Map<String, String> gameAttributes, final Map<String, String> zadeAttributes,
                      final List<String> experiments, FetchAssignmentsListener listener) {
        // Each start call replaces the previous listener, so only the latest caller is notified.
        this.fetchAssignmentsListener = listener;
        // auth
        if(AdLog.isEnabled()){ AdLog.i(LOG_TAG, String.format("Fetching initializing auth session")); }
        authProvider.initializeUserSession(new AbstractAuthCallback(false) {
            @Override
            public void onSuccess(AnonymousSession session) {
                // call fetch assignments using authed token (if we have one)
                final String apiToken = session.getApiToken();
				service.fetchAssignments(apiToken, appId, playerId, clientId, gameAttributes, zadeAttributes, experiments, new CompletionBlock<FetchAssignmentsResult>() {

					@Override
                    public void onComplete(FetchAssignmentsResult result) {
                        if(AdLog.isEnabled()){ AdLog.i(LOG_TAG, String.format("Fetching assignment list")); }
                        // Overwrites any earlier map, including with null when parsing failed.
                        assignments = result.getAssignments();
                        raiseEvent();
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                if(AdLog.isEnabled()){ AdLog.d(LOG_TAG, String.format("Auth initialize session Error: %s", errorMessage)); }
                // Notifying on failure lets the caller move on without assignments instead of
                // waiting.
                raiseEvent();
            }
        });
    }
}
