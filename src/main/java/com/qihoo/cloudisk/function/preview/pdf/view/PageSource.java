/*
 * Supplies the PdfPage a page view should display; PdfPagerAdapter backs it with a document and a
 * page index.
 */
package com.qihoo.cloudisk.function.preview.pdf.view;

import com.qihoo.cloudisk.function.preview.pdf.render.PdfPage;

public interface PageSource {
    PdfPage getPage();
}
