/*
 * Fits a page into a target box while keeping its aspect ratio, rounds the result down to whole
 * pixels, and renders the whole page at that size.
 */
package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 按照适应{renderWidth, renderHeight}区域的策略渲染页面
 */
public class PageFitRenderer {

	public static Bitmap renderFit(PdfPage page,
								   int renderWidth, int renderHeight) {
		RectF bounds = page.getBounds();
		float pageWidth = bounds.width();
		float pageHeight = bounds.height();

		float zoomX = (float) renderWidth / pageWidth;
		float zoomY = (float) renderHeight / pageHeight;
		// The smaller zoom wins so both sides fit. For a 600 by 800 page in a 300 by 300 box:
		// zoomX is 0.5, zoomY is 0.375, so the zoom is 0.375.
		float zoom = zoomX < zoomY ? zoomX : zoomY;

		// Flooring the scaled side and dividing back makes the scale land on a whole pixel count;
		// in the example 225 and 300 give scales of exactly 0.375. A page with zero width or
		// height produces infinite or NaN scales, which renderBitmap's positive-scale checks
		// reject.
		float scaleX = (float) Math.floor((double) (pageWidth * zoom))
				/ pageWidth;
		float scaleY = (float) Math.floor((double) (pageHeight * zoom))
				/ pageHeight;
		int outWidth = Math.round(scaleX * pageWidth);
		int outHeight = Math.round(scaleY * pageHeight);
		// The clip covers the whole scaled page from the origin, so the output is 225 by 300 in
		// the example.
		Rect rect = new Rect(0, 0, outWidth, outHeight);
		return page.renderBitmap(rect, scaleX, scaleY,
				outWidth, outHeight);
	}

}
