package com.qihoo.cloudisk.sdk.net;

/**
 * The server answered with a non-zero errno: raised by {@link RxApiBase} and
 * {@link RetrofitApi#subscribeWithCallback}.
 */
public class ServerResponseException extends ApiException {
    private static final long serialVersionUID = 1L;

    public ServerResponseException(int errno, String errmsg) {
        super(errno, errmsg);
    }
}
