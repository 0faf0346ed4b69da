/*
 * Gives a page view a way to obtain its PdfPage when it asks for it.
 */
package app.pdf.view;

import app.pdf.render.PdfPage;

public interface PageSupplier {
    PdfPage getPage();
}
