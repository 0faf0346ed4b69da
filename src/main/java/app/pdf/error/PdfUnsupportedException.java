/*
 * Error with fixed code 2001 and no cause, kept outside the render exception branch.
 */
package app.pdf.error;

public class PdfUnsupportedException extends PdfException {
	public PdfUnsupportedException() {
		super(2001);
	}
}
