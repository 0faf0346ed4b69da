// Stand-in for the MuPDF native renderer (not available): one page of the size the PDF's MediaBox gives; it draws as a blank page.
package com.artifex.mupdf.fitz;

public class Page {
    private final Rect bounds;
    private boolean destroyed;

    Page(Rect bounds) {
        this.bounds = bounds;
    }

    public Rect getBounds() {
        if (destroyed) {
            throw new IllegalStateException("page destroyed");
        }
        return new Rect(bounds.x0, bounds.y0, bounds.x1, bounds.y1);
    }

    /** Draws the page through the device; the cookie (progress/abort) is not used. */
    public void run(NativeDevice device, Matrix ctm, Object cookie) {
        if (destroyed) {
            throw new IllegalStateException("page destroyed");
        }
        device.drawBlankPage();
    }

    public void destroy() {
        destroyed = true;
    }
}
