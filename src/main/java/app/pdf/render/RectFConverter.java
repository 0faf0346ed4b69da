package app.pdf.render;

import android.graphics.RectF;

import com.artifex.mupdf.fitz.Rect;

/**
 * Copies a MuPDF rectangle's corner coordinates unchanged into an Android RectF.
 */
public class RectFConverter {
	public static RectF toRectF(Rect rect) {
		return new RectF(rect.x0, rect.y0, rect.x1, rect.y1);
	}
}
