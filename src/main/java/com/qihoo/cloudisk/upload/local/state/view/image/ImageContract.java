/*
 * Declares the nested interfaces that the image tab builds on top of UploadContract. ImageView2
 * carries the selection calls that the timeline adapter makes on its presenter, each keyed by a
 * tab id. ImagePresenter adds error display, a selecting flag and an Observable of ScanResult.
 * ImageListView and ImageSelectView add nothing to their parents.
 */
package com.qihoo.cloudisk.upload.local.state.view.image;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.result.ScanResult;
import com.qihoo.cloudisk.upload.local.state.view.UploadContract;
import com.qihoo.cloudisk.upload.local.state.view.image.preview.SelectAction;

import java.util.Collection;

import rx.Observable;

public class ImageContract {

    public interface ImageListView  extends UploadContract.UploadView{
    }

    public  interface ImageView2 extends UploadContract.UploadPresenterContract{
        int indexOf(Object item);
        /**
         * The adapter passes a tab id as type. item is either a LocalFile or a YearMonthDay.
         */
        void selectItem(int type, Object item);
        /**
         * The timeline adapter calls this from a day header checkbox. It passes the tab id, the
         * YearMonthDay, all of that day's files and the header's new checked state.
         */
        void selectGroup(int type,Object group,Collection<LocalFile>items,boolean isSelected);
        void applyActions(int type,SelectAction[] actions);
        void showToast(String text);
    }

    public interface ImagePresenter extends UploadContract.UploadModel {
        void showError(String error);
        boolean isSelecting();
        Observable<ScanResult> observeSelection();
    }

    public interface ImageSelectView extends UploadContract.TabView2{
    }

}
