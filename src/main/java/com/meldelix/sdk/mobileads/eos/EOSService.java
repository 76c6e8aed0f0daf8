package com.meldelix.sdk.mobileads.eos;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.service.ApiToken;

import java.util.List;
import java.util.Map;

/**
 * Fetches experiment assignments from EOS.
 */
public class EOSService {
    /**
     * Runs the call off the main thread. The completion always gets a result, on the main thread;
     * a failed call gives a result without assignments.
     */
    public void fetchAssignments(String apiToken, String appId, String playerId, int clientId,
        Map<String, String> gameAttributes, Map<String, String> zadeAttributes, List<String> experiments,
        CompletionBlock<FetchAssignmentsResult> completion) {
        new FetchAssignmentsCall(new ApiToken(apiToken), appId, playerId, clientId, gameAttributes, zadeAttributes,
            experiments).executeAsync(completion);
    }
}
