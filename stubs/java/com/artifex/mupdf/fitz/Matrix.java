// Stand-in for the MuPDF native renderer (not available): the scale applied when a page is drawn.
package com.artifex.mupdf.fitz;

public class Matrix {
    public float a;
    public float d;

    public Matrix(float scaleX, float scaleY) {
        this.a = scaleX;
        this.d = scaleY;
    }
}
