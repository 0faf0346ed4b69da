/*
 * Pager adapter that creates one PDFView per page of a PdfDocument. Each view gets the shared
 * touch listener, a page-event listener forwarding to the PageLoadCallback with that page's
 * position, and a PageHolder that loads the page from the document when asked. setPrimaryItem
 * moves the visibility hint so only the current page is marked visible. destroyItem detaches views
 * and recycles them.
 */
package app.pdf.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.pdf.error.PdfRenderException;
import app.pdf.render.PdfDocument;
import app.pdf.render.PdfPage;
import com.qihoo.cloudisk.function.preview.pdf.view.PDFView;

public class PdfPagerAdapter extends PagerAdapter {
    public PdfDocument document;
    public PageView primaryView = null;
    public PageView.PageViewEventListener viewListener;
    public PdfViewer.PageLoadCallback pageCallback;
    /**
     * Negative means the page count is not known yet; getCount queries the document again only in
     * that state.
     */
    public int cachedCount = -1;
    public PdfPagerAdapter(PdfDocument document, PageView.PageViewEventListener viewListener, PdfViewer.PageLoadCallback pageCallback) {
        this.document = document;
        this.pageCallback = pageCallback;
        // Read directly in the constructor, so an exception from the document is not caught here,
        // unlike in getCount.
        cachedCount = document.getPageCount();
        this.viewListener = viewListener;
    }
    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        if (object instanceof PageView) {
            // Hints change only when a different page becomes primary: the old page is hidden,
            // then the new one shown.
            if (object != primaryView) {
                if (primaryView != null) {
                    primaryView.setUserVisibleHint(false);
                }
                ((PageView)object).setUserVisibleHint(true);
            }
            primaryView = (PageView)object;
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The view is detached before being recycled.
        if(object instanceof View) {
            ((ViewGroup)container).removeView((View) object);
        }

        if(object instanceof PageView){
            ((PageView)object).recycle2();
        }
    }

    @Override
    public int getCount() {
        if (cachedCount < 0) {
            try {
                // The assignment caches the count, so later calls skip the document; a throwing
                // document yields 0 pages and is asked again next time.
                return cachedCount = document.getPageCount();
            } catch (Exception ignore) {

            }
            return 0;
        }
        return cachedCount;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        PDFView pageView = new PDFView(container.getContext());
        pageView.setOnViewEventListener(viewListener);
        // Mapping: onPageRendered reaches onPageFailed with its exception, onPageSelected reaches
        // onPageStart, and onPageError reaches onPageEnd. Each call passes this view's position,
        // and all are skipped when no callback is set.
        pageView.setOnPageEventListener(new PageView.PageEventListener() {
            @Override
            public void onPageRendered(PdfRenderException e) {
                if (pageCallback != null)
                    pageCallback.onPageFailed(position, e);
            }

            @Override
            public void onPageSelected() {
                if (pageCallback != null)
                    pageCallback.onPageStart(position);
            }

            @Override
            public void onPageError() {
                if (pageCallback != null)
                    pageCallback.onPageEnd(position);
            }
        });
        ((ViewGroup)container).addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The page is not loaded here; the holder fetches it when the view asks.
        pageView.setPageSupplier(new PageHolder(document, position));

        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so identity is enough.
        return view == object;
    }

    public static class PageHolder implements PageSupplier {
        public PdfDocument pdf;
        public int pageIndex;

        public PageHolder(PdfDocument pdf, int pageIndex) {
            this.pdf = pdf;
            this.pageIndex = pageIndex;
        }

        @Override
        public PdfPage getPage() {
            // Each call asks the document to load the page again; the holder keeps no page.
            return pdf.loadPage(pageIndex);
        }
    }
}
