/*
 * Render error with fixed code 1008, thrown when drawing a page already released.
 */
package app.pdf.error;

public class PdfClosedException extends PdfRenderException {
	public PdfClosedException() {
		super(1008);
	}
}
