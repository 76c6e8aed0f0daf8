/*
 * Generic callback that receives one result of type T on completion.
 */
package com.meldelix.sdk.mobileads.execution;

public interface CompletionBlock<T> {
    void onComplete(T result);
}
