/*
 * Unchecked exception carrying a numeric error code and its own message field, read back through
 * getCode and getErrorMessage.
 */
package app.pdf.ui.error;

public class PdfException extends RuntimeException {

    public int code;
    public String message;

    public PdfException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return this.message;
    }

}
