package com.meldelix.sdk.mobileads.eos;

import java.util.Map;

public interface FetchAssignmentsListener {
    /**
     * @param assignments the enabled assignments keyed by experiment name, or null when the fetch failed.
     */
    void onFetchAssignmentsComplete(Map<String, EOSAssignment> assignments);
}
