/*
 * Declares the picture-picker contract: the Model loads one bucket's local pictures, the Presenter
 * reloads them, and the View shows batches.
 */
package com.qihoo.cloudisk.feedback;

import com.qihoo.cloudisk.mvp.Reloadable;
import com.qihoo.cloudisk.mvp.StatusView;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import java.util.List;

import rx.Observable;

public interface FeedbackContract {

    interface Model {
        Observable<List<LocalFile>> loadPictures(String bucketId);
    }

    interface View extends StatusView<Presenter> {
        /**
         * hasHeader tells the view whether earlier batches were already shown.
         */
        void showPictures(List<LocalFile> files, boolean hasHeader);
    }

    interface Presenter extends Reloadable {
    }
}
