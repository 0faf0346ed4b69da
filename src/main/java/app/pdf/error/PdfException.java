/*
 * Unchecked base exception carrying a numeric error code, which each subclass fixes for its
 * failure kind.
 */
package app.pdf.error;

public class PdfException extends RuntimeException {
    /**
     * Public and non-final, so code holding the exception can read or overwrite it directly as
     * well as through getErrorCode.
     */
    public int errorCode;

    public PdfException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public PdfException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
