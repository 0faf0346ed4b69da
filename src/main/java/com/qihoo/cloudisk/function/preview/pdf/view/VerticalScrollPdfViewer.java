/*
 * ScrollView that stacks every page of a PDF in one vertical LinearLayout. loadPdf opens the
 * document and adds one PDFView per page. Each PDFView gets a PageSupplier that loads its own page
 * from the shared document when asked, so the actual page loading is left to PDFView.
 */
package com.qihoo.cloudisk.function.preview.pdf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.core2.DisplayUtils;
import app.pdf.render.DocumentOpener;
import app.pdf.render.PdfDocument;
import app.pdf.render.PdfPage;
import app.pdf.view.PageSupplier;

public class VerticalScrollPdfViewer extends ScrollView {

    public LinearLayout container;

    public VerticalScrollPdfViewer(Context context) {
        super(context);
        initView();
    }

    public VerticalScrollPdfViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerticalScrollPdfViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {

    }

    public void loadPdf(String pdfPath) {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView accepts only one direct child, so loadPdf can run only once per view.
        this.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final PdfDocument document = DocumentOpener.open(getContext(), pdfPath);
        final int pageCount = document.getPageCount();
        for(int i = 0; i < pageCount; i++) {
            final PDFView pdfView = new PDFView(getContext());
            final double screenWidth = DisplayUtils.getScreenWidth(getContext());
            // 页面高度按屏幕宽度的固定比例计算
            container.addView(pdfView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(screenWidth * 1.4142857142857144)));
            // Copying i into a final local gives each anonymous supplier its own page index.
            final int pageIndex = i;
            pdfView.setPageSupplier(new PageSupplier() {
                @Override
                public PdfPage getPage() {
                    return document.loadPage(pageIndex);
                }
            });
        }
    }
}
