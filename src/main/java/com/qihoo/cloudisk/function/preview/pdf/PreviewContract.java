/*
 * Declares the contract for PDF preview as three interfaces with no behavior of their own.
 * PdfView, which extends Presenter, is the display side: content, error, empty, retry and
 * download-prompt states, progress, and the node being shown. PdfPresenter extends MvpView over
 * PdfView and PdfViewer, and takes user actions and page events such as size, progress and page
 * changes. PdfController covers data: preview checks, download state, stored records, document
 * loading and listener binding.
 */
package com.qihoo.cloudisk.function.preview.pdf;

import com.qihoo.cloudisk.function.preview.pdf.model.LoadCallback;
import com.qihoo.cloudisk.function.preview.pdf.model.PreviewRecord;
import com.qihoo.cloudisk.function.preview.pdf.model.PreviewTask;
import com.qihoo.cloudisk.function.preview.pdf.view.PdfViewer;
import com.qihoo.cloudisk.mvp.MvpView;
import com.qihoo.cloudisk.mvp.Presenter;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.io.File;
import java.util.Map;

import rx.Single;

public interface PreviewContract {

    interface PdfView extends Presenter {
        @Override
        void start();

        void showContent();

        void showError(String error);

        void showEmpty();

        void showRetry();

        void showDownloadPrompt();

        void setProgress(int percent);

        void hideProgress();

        void hideLoading();

        NodeModel getNode();

        @Override
        void destroy();
    }

    interface PdfPresenter extends MvpView<PdfView>, PdfViewer {
        void start();

        void reload();

        void open(NodeModel node);

        void attachView(PdfView view);

        void share(NodeModel node);

        void save(NodeModel node, String password);

        void showTitle(CharSequence text);

        void setFullscreen(boolean fullscreen);

        void setNightMode(boolean nightMode);

        /**
         * The percent arrives as a long, unlike setProgress on the view, which takes an int.
         */
        void onDownloadProgress(long percent);

        void onPageSize(int w, int h, int index);

        void onProgress(int current, int max);

        void onPageChanged(int page);

        void clearCache();

        void stop();

        @Override
        boolean isLoaded();

        boolean isActive();
    }

    interface PdfController {
        boolean hasPendingTask();

        void cancelAll();

        boolean canPreview(NodeModel node);

        void checkFlag(LoadCallback<Boolean> callback);

        Single<Boolean> checkExists(NodeModel node);

        boolean isDownloaded(NodeModel node);

        int getDownloadState(NodeModel node);

        PreviewRecord getRecord(NodeModel node);

        void saveRecord(NodeModel node, PreviewRecord record);

        /**
         * Returns a task handle for the load; forceRedownload requests a fresh download even when
         * a copy may already exist.
         */
        PreviewTask loadDocument(NodeModel node, PdfDownloadCallback callback, boolean forceRedownload);

        boolean isBusy();

        NodeModel getNode();

        /**
         * Takes one sync listener and one operation listener together in a single call; release is
         * the paired teardown.
         */
        void bindListeners(PdfSyncListener syncListener,
                           PdfOperationListener operationListener);

        void release();

        void reportEvent(String event, Map<String, String> params);

        String getPageTitle();

        /**
         * A File load callback with an extra onPrepared step.
         */
        interface PdfDownloadCallback extends LoadCallback<File> {
            void onPrepared();
        }

        interface PdfSyncListener {
            void onAdded(NodeModel node);

            void onRemoved(NodeModel node);

            void onChanged(NodeModel node);

            void onSynced(NodeModel node);
        }

        interface PdfOperationListener {
            void onStarted(NodeModel node);

            void onFailed(NodeModel node);

            void onFinished(NodeModel node);
        }
    }
}
