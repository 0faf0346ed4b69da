package com.qihoo.cloudisk.sdk.net.support.token.exception;

import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.io.IOException;

/**
 * The account credentials are no longer valid (errno of ErrorHelper.isUnavailable): the user must
 * sign in.
 */
public class QTInvalidException extends IOException {
    private static final long serialVersionUID = 1L;

    public final int errno;
    public final String errmsg;
    public final transient NetModel model;

    public QTInvalidException(int errno, String errmsg) {
        this(errno, errmsg, null);
    }

    public QTInvalidException(int errno, String errmsg, NetModel model) {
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
