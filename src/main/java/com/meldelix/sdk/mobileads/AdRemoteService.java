package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.List;
import java.util.Map;

/**
 * The calls to the ad engine.
 */
public interface AdRemoteService {
    void setReportService(AdReportService reportService);

    void setAdEngineUrlOverride(String urlOverride);

    /**
     * The result arrives on the main thread and is never null.
     */
    void selectAds(String slotName, LineItem.AdSlotType slotType, Map<String, Object> targeting,
        CompletionBlock<AdSlotResult> completion);

    /**
     * Blocks until the ad engine answers, so it must not run on the main thread.
     *
     * @return true when the ad engine took the events.
     */
    boolean reportEvents(List<AdEvent> events);
}
