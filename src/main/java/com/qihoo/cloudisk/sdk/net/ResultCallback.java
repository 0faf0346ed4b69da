package com.qihoo.cloudisk.sdk.net;

/**
 * Result of one API call, delivered on the main thread by {@link RetrofitApi#subscribeWithCallback}.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    /**
     * @param code server errno, or a local code for transport errors
     * @return true when the failure was handled here
     */
    boolean onFailure(int code, String message);
}
