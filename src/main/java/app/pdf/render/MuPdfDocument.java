/*
 * Wraps a native MuPDF document behind PdfDocument: the constructor initializes MuPDF and opens
 * the token, pages are loaded one at a time as MuPdfPage objects, and close frees the native
 * document. No method may be called after close.
 */
package app.pdf.render;

import android.content.Context;

import com.artifex.mupdf.fitz.Document;

import app.pdf.error.PdfInitException;

import java.lang.ref.WeakReference;

public class MuPdfDocument implements PdfDocument {
    public Document document;
    public WeakReference<Context> appContext;

    public MuPdfDocument(Context appContext, String token) {
        try {
            // Initialization must succeed before the document is opened; a failure is wrapped in
            // PdfInitException with code 1009.
            com.artifex.mupdf.fitz.Context.init();
        } catch (Exception e) {
            throw new PdfInitException(e);
        }
        // A failure while opening is not wrapped and reaches the caller as MuPDF raised it.
        document = Document.openDocument(token);
        this.appContext = new WeakReference<>(appContext.getApplicationContext());
    }

    @Override public void close() {
        // Frees native memory; any later call on this object would use a destroyed document.
        document.destroy();
        appContext.clear();
    }

    @Override public boolean needsPassword() {
        return document.needsPassword();
    }

    @Override public boolean authenticate(String password) {
        return document.authenticatePassword(password);
    }

    @Override public int getPageCount() {
        return document.countPages();
    }

    @Override public PdfPage loadPage(int pageIndex) {
        // The index doubles as the page number, and the page uses the default render options,
        // which copy bitmaps as RGB_565.
        return new MuPdfPage(document.loadPage(pageIndex), pageIndex);
    }
}
