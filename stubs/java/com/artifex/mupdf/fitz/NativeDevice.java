// Stand-in for the MuPDF native renderer (not available): a drawing target; close and destroy end its use.
package com.artifex.mupdf.fitz;

public abstract class NativeDevice {
    private boolean closed;
    private boolean destroyed;

    /** Fills the device's area with a blank page. */
    protected abstract void drawBlankPage();

    public void close() {
        closed = true;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
