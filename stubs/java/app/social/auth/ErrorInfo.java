// Stand-in for the social-login SDK's error report (the SDK can't be had): the kind of failure, its code and message.
package app.social.auth;

public class ErrorInfo {
    private final int errorType;
    private final int errorCode;
    private final String message;

    public ErrorInfo(int errorType, int errorCode, String message) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
