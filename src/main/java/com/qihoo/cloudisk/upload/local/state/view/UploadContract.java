/*
 * Declares the contracts for the local-upload screen: a presenter keyed by tab id for file
 * selection and the target node, a model that holds tabs, selected files and the destination node,
 * a screen-level view, and per-tab views that render file lists and selection. Tab views bind to
 * and unbind from the presenter by id, and the presenter reports back through the two view
 * interfaces.
 */
package com.qihoo.cloudisk.upload.local.state.view;

import com.qihoo.cloudisk.mvp.MvpView;
import com.qihoo.cloudisk.mvp.Presenter;
import com.qihoo.cloudisk.mvp.StatusView;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.upload.local.state.view.container.Tab;

import java.util.Collection;
import java.util.List;

import rx.Observable;

public interface UploadContract {
    interface UploadPresenterContract extends Presenter {

        boolean isSelectable(LocalFile localFile);

        /**
         * Tab views register with their tab id so later selection and list updates can be routed
         * to them; unbindTab is the matching release.
         */
        void bindTab(int id, TabView2 tabView);

        void unbindTab(int position, TabView2 tabView);

        void onTabRemoved(int tabId);

        void selectTab(int tabId);

        void unselectTab(int tabId);

        void toggleFile(int tabId, LocalFile localFile);

        void setFileChecked(int tabId, LocalFile localFile, boolean checked);

        void setNode(NodeModel node);

        void showNode();

        void release();

        /**
         * Turns a local file into an arbitrary object; the contract does not fix the result type.
         */
        interface FileMapper {
            Object map(LocalFile localFile);
        }

    }

    interface UploadModel {

        Tab getTab(int position);

        void clear();

        Observable<LocalFile> getSelectedFiles();

        void loadFiles(NodeModel nodeModel, Collection<LocalFile> selectedFiles);

        NodeModel getNode();

        int getSpaceType();

        void setNode(NodeModel node);

        /**
         * Emits whether the safe box token is still usable; UploadPresenter treats false as an
         * expired token and does not upload.
         */
        Observable<Boolean> checkSafeBoxToken();
    }

    interface UploadView<T extends UploadPresenterContract> extends MvpView<T> {

        void updateTab(int tabId, int value);

        void showTabs(Tab... tabs);

        void updateNode(NodeModel nodeModel);

        void finishView();

        void setTabEnabled(int position, boolean enabled);

        void setCurrentNode(NodeModel node);

        void showToast(CharSequence text);

        void setLoading(boolean loading);
    }

    interface TabView2<T extends UploadPresenterContract> extends StatusView<T> {

        void showFiles(List<LocalFile> files, boolean isMoreData);

        void showFile(LocalFile localFile);

        void showSelection(LocalFile[] allFiles, int[] selectedIndexes, int selectedSize);

        void onRefresh();
    }
}
