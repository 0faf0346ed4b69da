/*
 * Casts a generic Presenter to the PDF view type and attaches it to a PDF presenter.
 */
package com.qihoo.cloudisk.function.preview.pdf;

import com.qihoo.cloudisk.mvp.Presenter;

public final class PdfPresenterDefaults {

    public static void attachView(PreviewContract.PdfPresenter presenter, Presenter view) {
        presenter.attachView((PreviewContract.PdfView) view);
    }
}
