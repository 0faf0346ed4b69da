/*
 * PagerAdapter that builds one PDFView per page position of a PdfDocument. Each new view gets the
 * shared gesture listener, a page-event listener that forwards load, error and render events to
 * the PdfViewer listener tagged with its position, and a PageSource that loads that page index
 * from the document. destroyItem detaches and releases views, and setPrimaryItem moves the
 * visibility hint from the old primary page to the new one.
 */
package com.qihoo.cloudisk.function.preview.pdf.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.cloudisk.function.preview.pdf.exception.PreviewLoadException;
import com.qihoo.cloudisk.function.preview.pdf.render.PdfDocument;
import com.qihoo.cloudisk.function.preview.pdf.render.PdfPage;

/**
 * @Doc pdf列表适配器
 */
public class PdfPagerAdapter extends PagerAdapter {
    private PdfDocument docInflater;
    private PdfViewer.PageLoadEventListener pageLoadListener;
    /**
     * Set in the constructor; a negative value makes getCount retry the read.
     */
    private int pageCount = -1;
    private PageHolder currentView = null;
    private PageHolder.GestureListener pageTapListener;

    public PdfPagerAdapter(PdfDocument docInflater
            , PageHolder.GestureListener mGestureListener, PdfViewer.PageLoadEventListener pageLoadListener
    ) {
        this.docInflater = docInflater;
        this.pageLoadListener = pageLoadListener;
        // An exception thrown here leaves the constructor; only getCount catches read failures.
        pageCount = docInflater.getPageCount();
        pageTapListener = mGestureListener;
    }

    @Override
    public int getCount() {
        // 页数尚未获取时重新读取，失败时返回 0
        if (pageCount < 0) {
            try {
                pageCount = docInflater.getPageCount();
            } catch (Exception e) {
                // pageCount stays negative, so the next call tries again.
                return 0;
            }
        }

        return pageCount;
    }

    @Override
    public Object instantiateItem(View collection, final int position) {
        // A new view is created for every instantiated position; none are reused.
        PDFView view = new PDFView(collection.getContext());
        view.setOnViewEventListener(pageTapListener);

        view.setOnPageEventListener(new PageHolder.PageEventListener() {
            @Override
            public void onPageLoaded() {
                if (pageLoadListener != null) {
                    pageLoadListener.onPageLoaded(position);
                }
            }

            @Override
            public void onPageError(PreviewLoadException pdfLoadException) {
                if (pageLoadListener != null) {
                    pageLoadListener.onPageLoadFailed(position, pdfLoadException);
                }
            }

            @Override
            public void onPageRendered() {
                if (pageLoadListener != null) {
                    pageLoadListener.onPageRendered(position);
                }
            }
        });
        ((ViewGroup) collection).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The page is not loaded here: PageSourceAdapter calls docInflater.loadPage(position) only
        // when its getPage is called.
        view.applyPatch(new PageSourceAdapter(docInflater, position));
        // The view itself is the key object, which is why isViewFromObject compares by identity.
        return view;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        if (view instanceof View) {
            ((ViewGroup) collection).removeView((View) view);
        }

        // Released after it has been removed from the container.
        if (view instanceof PageHolder) {
            ((PageHolder) view).release();
        }
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        // The identity check skips re-sending hints when the pager repeats setPrimaryItem for the
        // same page.
        if (object instanceof PageHolder && object != currentView) {
            if (currentView != null) {
                currentView.setUserVisibleHint(false);
            }

            PageHolder pageView = (PageHolder) object;
            pageView.setUserVisibleHint(true);
            currentView = pageView;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    private static class PageSourceAdapter implements PageSource {
        private PdfDocument docInflater;
        private int pageIdx;

        public PageSourceAdapter(PdfDocument document, int pageIdx) {
            this.docInflater = document;
            this.pageIdx = pageIdx;
        }

        @Override
        public PdfPage getPage() {
            return docInflater.loadPage(pageIdx);
        }
    }
}
