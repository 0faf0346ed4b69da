package app.net.api.error.detail;

import app.net.api.ServerResponseException;

/**
 * The session is no longer accepted (2006 and the others of ErrorCodes.isNetworkErrorCode): the
 * ErrorHandler signs in again automatically.
 */
public class ReloginRequiredException extends ServerResponseException {
    private static final long serialVersionUID = 1L;

    public final transient Object response;

    public ReloginRequiredException(int code, String message, Object response) {
        super(code, message);
        this.response = response;
    }
}
