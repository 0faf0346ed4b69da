/*
 * Contract for an opened document: password check and unlock, page count, loading a page by index,
 * and releasing the document.
 */
package app.pdf.render;

public interface PdfDocument {
    boolean needsPassword();

    boolean authenticate(String password);

    int getPageCount();

    PdfPage loadPage(int index);

    void close();
}
