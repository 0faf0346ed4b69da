/*
 * Error with fixed code 3003; the preview model reports it when a node's preview capability is
 * unsupported.
 */
package app.pdf.error;

public class PdfPasswordException extends PdfException {
	public PdfPasswordException() {
		super(3003);
	}
}
