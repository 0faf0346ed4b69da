/*
 * Render error with fixed code 1009 that wraps a failure to initialize the native MuPDF context.
 */
package app.pdf.error;

public class PdfInitException extends PdfRenderException {
	public PdfInitException(Throwable cause) {
		super(1009, cause);
	}
}
