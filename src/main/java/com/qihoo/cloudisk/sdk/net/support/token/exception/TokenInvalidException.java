package com.qihoo.cloudisk.sdk.net.support.token.exception;

import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.io.IOException;

/**
 * The session token was refused (errno of ErrorHelper.isRetryable): sign in again, then retry.
 */
public class TokenInvalidException extends IOException {
    private static final long serialVersionUID = 1L;

    public final int errno;
    public final String errmsg;
    public final transient NetModel model;

    public TokenInvalidException(int errno, String errmsg) {
        this(errno, errmsg, null);
    }

    public TokenInvalidException(int errno, String errmsg, NetModel model) {
        super(errno + ": " + errmsg);
        this.errno = errno;
        this.errmsg = errmsg;
        this.model = model;
    }

    public int getErrno() {
        return errno;
    }

    public String getMsg() {
        return errmsg;
    }
}
