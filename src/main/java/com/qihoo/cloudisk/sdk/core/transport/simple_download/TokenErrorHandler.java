/*
 * Searches an error and its chain of causes for a token failure. Any TokenInvalidException is
 * first rewrapped as a QTInvalidException with code 2008 and the same message. The first
 * QTInvalidException found is passed to the global manager's exception handler and reported as
 * handled. A null error, or a chain with no token error, returns false, so the caller applies its
 * own handling.
 */
package com.qihoo.cloudisk.sdk.core.transport.simple_download;

import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.support.token.exception.QTInvalidException;
import com.qihoo.cloudisk.sdk.net.support.token.exception.TokenInvalidException;

public class TokenErrorHandler {
    public boolean handle(Throwable error) {
        if (error == null) {
            return false;
        }

        if (error instanceof TokenInvalidException) {
            String msg = ((TokenInvalidException) error).getMsg();
            error = new QTInvalidException(2008, msg);
        }

        if (error instanceof QTInvalidException) {
            GlobalManager.getInstance().handleException(error);
            return true;
        }

        return handleCause(error.getCause());
    }


    /**
     * Applies the same test as handle to each successive cause and stops at the first null.
     */
    private boolean handleCause(Throwable cause) {
        if (cause == null) {
            return false;
        }
        if (cause instanceof TokenInvalidException) {
            String msg = ((TokenInvalidException) cause).getMsg();
            cause = new QTInvalidException(2008, msg);
        }

        if (cause instanceof QTInvalidException) {
            GlobalManager.getInstance().handleException(cause);
            return true;
        }

        return handleCause(cause.getCause());
    }
}
