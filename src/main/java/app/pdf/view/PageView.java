/*
 * Contract for a single page view: it can be recycled and told whether it is the visible page. It
 * also declares listener interfaces for load progress, for render, selection and error events, and
 * for touch, scroll and layout.
 */
package app.pdf.view;

import android.view.View;

import app.pdf.error.PdfRenderException;

public interface PageView {
    void recycle2();
    void setUserVisibleHint(boolean show);

    public interface PageLoadListener {
        void onLoadStart();
        void onLoadEnd();
        void onPageLoaded(PdfRenderException e);
    }

    public interface PageEventListener {
        void onPageRendered(PdfRenderException e);
        void onPageSelected();
        void onPageError();
    }

    public interface PageViewEventListener {
        boolean onTouch(View source, float xStart, float touched);
        void onScroll(float distanceX, float distanceY);
        void onLayout(int left, int top, int right, int bottom);
    }
}
