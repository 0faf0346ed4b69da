/*
 * Declares the MVP contract for the full-screen image preview. The view shows a file list starting
 * at a given position. The presenter tracks selection per file and reports it back as SelectAction
 * values together with the tab id. The model supplies the files, the start position, the tab id
 * and the initially selected set.
 */
package com.qihoo.cloudisk.upload.local.state.view.image.preview;

import com.qihoo.cloudisk.mvp.MvpView;
import com.qihoo.cloudisk.mvp.Presenter;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import java.util.List;
import java.util.Set;

class PreviewContract {

    public interface PreviewView extends MvpView<PreviewPresenter> {
        void showFiles(List<LocalFile> files, int initialPosition);
    }

    public interface PreviewPresenter extends Presenter {
        void setSelected(LocalFile file, boolean isSelected);

        boolean isSelected(LocalFile file);

        SelectAction[] getSelectActions();

        int getTabId();
    }

    public interface PreviewModel {
        List<LocalFile> getFiles();

        int getInitialPosition();

        int getTabId();

        Set<LocalFile> getSelectedFiles();
    }
}
