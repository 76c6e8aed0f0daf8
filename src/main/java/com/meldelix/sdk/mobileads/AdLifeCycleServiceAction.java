/*
 * A callback that applies one operation to a given AdLifeCycleService.
 */
package com.meldelix.sdk.mobileads;

public interface AdLifeCycleServiceAction {
    void perform(AdLifeCycleService service);
}
