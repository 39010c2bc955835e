package com.fendabex.adiscope.util.nrest;

/**
 * Result of an asynchronous request; exactly one method is called, on the main thread.
 */
public interface Callback<T> {
    /**
     * executor is the one that ran the request, so a handler can tell concurrent requests apart.
     */
    void onResponse(Executor<T> executor, Response<T> response);

    void onFailure(Executor<T> executor, Throwable t);
}
