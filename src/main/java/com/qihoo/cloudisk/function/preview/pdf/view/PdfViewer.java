/*
 * Operations of a PDF viewer, covering loading, page navigation, reload and unlocking with a
 * password, plus its listener for per-page load, failure and render events.
 */
package com.qihoo.cloudisk.function.preview.pdf.view;

/**
 * @Doc pdf 预览
 */
public interface PdfViewer {

    void loadDoc2(String pdfUrl);

    boolean goToPage(int pageNum, boolean needsUpdateUI);

    int getCurrentPage();

    void reload();

    boolean isReady();

    /**
     * 输入密码后解锁
     */
    boolean goToDestination(String password);

    /**
     * PdfPagerAdapter invokes these with the pager position of the page concerned.
     */
    interface PageLoadEventListener {
        void onPageLoaded(int page);

        void onPageLoadFailed(int page, Throwable error);

        void onPageRendered(int page);
    }

    interface PageTapListener {
        boolean handleTap();
    }
}
