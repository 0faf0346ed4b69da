// Stand-in for the MuPDF native renderer (not available): draws into an Android Bitmap; the stand-in draws blank (white) pages.
package com.artifex.mupdf.fitz.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.artifex.mupdf.fitz.NativeDevice;

/**
 * The patch (patchX0, patchY0)-(patchX1, patchY1) of the bitmap receives the page; pageX0/pageY0 is
 * the page point drawn at the patch's corner.
 */
public class AndroidDrawDevice extends NativeDevice {
    private final Bitmap bitmap;
    private final int patchX0;
    private final int patchY0;
    private final int patchX1;
    private final int patchY1;

    public AndroidDrawDevice(Bitmap bitmap, int pageX0, int pageY0, int patchX0, int patchY0,
                             int patchX1, int patchY1) {
        this.bitmap = bitmap;
        this.patchX0 = patchX0;
        this.patchY0 = patchY0;
        this.patchX1 = patchX1;
        this.patchY1 = patchY1;
    }

    @Override
    protected void drawBlankPage() {
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(patchX0, patchY0, Math.min(patchX1, bitmap.getWidth()), Math.min(patchY1, bitmap.getHeight()));
        canvas.drawColor(Color.WHITE);
    }
}
