package app.net.api;

import app.common.dialog.ApiException2;

/**
 * The server answered with a non-zero errno.
 */
public class ServerResponseException extends ApiException2 {
    private static final long serialVersionUID = 1L;

    public ServerResponseException(int code, String message) {
        super(code, message);
    }

    public int getCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getMsg() {
        return errorMessage;
    }

    @Override
    public String getMessage() {
        return errorCode + ": " + errorMessage;
    }
}
