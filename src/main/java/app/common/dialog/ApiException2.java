/*
 * Runtime exception for API failures that carries either a detail message and cause, or a numeric
 * error code with its text in the public errorCode and errorMessage fields.
 */
package app.common.dialog;

public class ApiException2 extends RuntimeException {
    private static final long serialVersionUID = 6178340654853067026L;
    public int errorCode;
    public String errorMessage;

    public ApiException2(String detailMessage) {
        super(detailMessage);
    }

    public ApiException2(Throwable throwable) {
        super(throwable);
    }

    public ApiException2(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ApiException2(int errCode, String errMessage) {
        this.errorCode = errCode;
        this.errorMessage = errMessage;
    }
}
