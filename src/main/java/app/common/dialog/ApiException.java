package app.common.dialog;

/**
 * A local I/O failure of a transfer mapped to a code by ErrorHandler.handleException (110 disk
 * full, 115 no save path, 120 file missing, 130 other I/O). The managers stop every job for any
 * code but 120, which fails only the job concerned.
 */
public class ApiException extends RuntimeException {
    public final int errorCode;
    public final String errorMessage;

    public ApiException(int errorCode, String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
