package app.net.api.error.detail;

/**
 * The session is no longer accepted (2006 and the others of ErrorCodes.isNetworkErrorCode): the
 * ErrorHandler signs in again automatically. It is also an ApiErrorException (ErrorHandler tests
 * for this type first because a throwable can match both).
 */
public class ReloginRequiredException extends ApiErrorException {
    private static final long serialVersionUID = 1L;

    public ReloginRequiredException(int code, String message, Object response) {
        super(code, message, response);
    }
}
