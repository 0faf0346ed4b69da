package app.net.api.error.detail;

import app.net.api.ServerResponseException;

/**
 * Error code the app must act on (2008 and the others of ErrorCodes.isRetryableCode): the
 * ErrorHandler logs the user out and tells the ErrorListener.
 */
public class ApiErrorException extends ServerResponseException {
    private static final long serialVersionUID = 1L;

    public final transient Object response;

    public ApiErrorException(int code, String message) {
        this(code, message, null);
    }

    public ApiErrorException(int code, String message, Object response) {
        super(code, message);
        this.response = response;
    }
}
