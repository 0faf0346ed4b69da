/*
 * Contract for one PDF page view, plus the callback interfaces it works with: gesture events, page
 * loaded, error and rendered events, and load success, failure or cancel results.
 */
package com.qihoo.cloudisk.function.preview.pdf.view;

import android.view.View;

import com.qihoo.cloudisk.function.preview.pdf.exception.PreviewLoadException;

public interface PageHolder {

    /**
     * PdfPagerAdapter calls this in destroyItem, after removing the page view from the container.
     */
    void release();

    /**
     * PdfPagerAdapter sets true on the page that becomes primary and false on the previously
     * primary one.
     */
    void setUserVisibleHint(boolean isVisibleToUser);

    interface GestureListener {
        void onScroll(float deltaX, float deltaY);

        boolean onSingleTap(View pageView, float x, float y);

        void onLayoutChanged(int viewWidth, int viewHeight, int pageWidth, int pageHeight);
    }

    interface PageEventListener {
        void onPageLoaded();

        void onPageError(PreviewLoadException exception);

        void onPageRendered();
    }

    interface PageLoadCallback {
        void onLoadSuccess();

        void onLoadFailed(PreviewLoadException pdfLoadException);

        void onLoadCancelled();
    }
}
