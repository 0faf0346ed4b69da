/*
 * Opens the document named by the token with the MuPDF-backed implementation.
 */
package app.pdf.render;

import android.content.Context;

public class DocumentOpener {
    public static PdfDocument open(Context context, String token) {
        return new MuPdfDocument(context, token);
    }
}
