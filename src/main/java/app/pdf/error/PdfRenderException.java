/*
 * Base for page and document rendering failures; the caller picks the code, such as 1005 for a
 * failed draw or 1006 for unreadable bounds.
 */
package app.pdf.error;

public class PdfRenderException extends PdfException {
    public PdfRenderException(int errCode) {
        super(errCode);
    }

    public PdfRenderException(int errCode, Throwable cause) {
        super(errCode, cause);
    }
}
