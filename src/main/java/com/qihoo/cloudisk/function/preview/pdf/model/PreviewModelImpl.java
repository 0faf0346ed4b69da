/*
 * Backs the PDF preview screen for one node by wrapping the shared downloader, uploader,
 * download-status resolver and the preview-record table. loadDocument starts a PreviewDownloader
 * whose events are forwarded to the caller's PdfDownloadCallback, and it returns a PreviewTask
 * handle to control it. The constructor registers inner download and upload callbacks on the
 * shared managers. They forward only events whose nid matches this node to the listeners set by
 * bindListeners. release must be called to close the database helper and unregister those
 * callbacks, because the managers otherwise keep referencing this instance.
 */
package com.qihoo.cloudisk.function.preview.pdf.model;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.qihoo.cloudisk.database.DatabaseHelper;
import com.qihoo.cloudisk.function.account.AccountManager;
import app.file.ui.FileUtils2;
import com.qihoo.cloudisk.function.file.viewmodel.FilePreviewer;
import com.qihoo.cloudisk.function.preview.pdf.PdfPreviewHelper;
import com.qihoo.cloudisk.function.preview.pdf.PreviewContract;
import com.qihoo.cloudisk.function.preview.pdf.exception.UnsupportedFormatException;
import com.qihoo.cloudisk.function.set.check_update.TrafficWarningDialog;
import com.qihoo.cloudisk.sdk.core.node.DownloadStatusResolver;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadJobInfo;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadManager2;
import com.qihoo.cloudisk.sdk.core.transport.download.a.NoOpDownloadListener;
import com.qihoo.cloudisk.sdk.core.transport.simple_download.PreviewDownloader;
import com.qihoo.cloudisk.sdk.core.transport.simple_download.PreviewListener;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadClient;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadJobInfo;
import com.qihoo.cloudisk.sdk.core.transport.upload.listener.UploadListenerAdapter;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.utils.DownloadHelper;
import app.common.util.Preconditions;
import com.qihoo.cloudisk.utils.StatHelper;
import com.qihoo.cloudisk.utils.log.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.Single;
import rx.SingleSubscriber;

/**
 * 文件Model的实现
 */
public class PreviewModelImpl implements PreviewContract.PdfController {

    /**
     * Weak so the model does not keep a screen Context alive; checkExists and reportEvent fall
     * back to a no-op or false once it is cleared.
     */
    private WeakReference<Context> contextRef;
    private NodeModel node;
    private DatabaseHelper databaseHelper;
    /**
     * Selects which downloader, uploader and status resolver are used; the value 4 makes
     * canPreview return false.
     */
    private final int sourceType;
    private DownloadStatusResolver pathResolver;
    private final DownloadManager2 downloadManager;
    private final UploadClient uploadManager;
    /**
     * Both listeners stay null until bindListeners runs, and the inner callbacks skip forwarding
     * while they are null.
     */
    private PdfSyncListener downloadListener;
    private PdfOperationListener uploadListener;

    static {
        // Runs once when the class is first initialized, so the native MuPDF library is loaded
        // before any instance exists; a failed load surfaces as an error during class
        // initialization.
        System.loadLibrary("mupdf_java");
    }

    public PreviewModelImpl(Context context, NodeModel node, int sourceType) {
        this.contextRef = new WeakReference<>(context);
        this.node = node;
        this.sourceType = sourceType;
        pathResolver = new DownloadStatusResolver(GlobalManager.getSdkContext(), sourceType);

        downloadManager = GlobalManager.getInstance().getDownloader(sourceType);
        uploadManager = GlobalManager.getInstance().getUploader(sourceType);
        // Instance field initializers run before the constructor body, so downloadCallback and
        // uploadCallback are already non-null here despite being declared further down.
        downloadManager.addCallback(downloadCallback);
        uploadManager.addObserver(uploadCallback);
        // Uses the application context so the database helper does not hold on to the screen's
        // Context.
        databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext());
    }

    @Override
    public NodeModel getNode() {
        return node;
    }

    @Override
    public String getPageTitle() {
        // The title is the node's local file path as resolved for this source type.
        return pathResolver.getLocalPath(node);
    }

    @Override
    public boolean canPreview(NodeModel node) {
        Preconditions.checkNotNull(node);
        // Preview is allowed only when the node's owner matches the logged-in account and the
        // source type is not 4; a node with a null owner is rejected.
        return node.ownerQid != null && node.ownerQid.equals(AccountManager.getInstance().getQid()) && sourceType != 4;
    }

    @Override
    public PreviewRecord getRecord(NodeModel node) {
        // Records are keyed by nid; the result is null when no row exists or when the query
        // throws, so callers must handle null.
        RuntimeExceptionDao<PreviewRecord, String> dao = databaseHelper.getPreviewRecordDao();
        try {
            return dao.queryForId(node.nid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void saveRecord(NodeModel node, PreviewRecord record) {
        RuntimeExceptionDao<PreviewRecord, String> dao = databaseHelper.getPreviewRecordDao();
        try {
            // Inserts or replaces by the record's id; failures are printed and swallowed, so a
            // save can silently not happen.
            dao.createOrUpdate(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PreviewTask loadDocument(NodeModel node, final PdfDownloadCallback callback, boolean isPre) {
        // When preview is disabled for this node, the error goes to the callback and null is
        // returned, so callers must check for a null task.
        if (!PdfPreviewHelper.getPreviewMode(node).isEnabled()) {
            callback.onError(new UnsupportedFormatException());
            return null;
        }
        // The support type comes from the file extension; only type 1 turns on the boolean flag
        // passed to startDownload below.
        int type = PdfPreviewHelper.checkPdfSupport(FileUtils2.getFileExtension(node.filePath));
        PreviewDownloader downloader = new PreviewDownloader(sourceType, new PreviewListener() {
            @Override
            public void onPrepared() {
                PdfDownloadCallback callback1 = callback;
                if (callback1 != null) {
                    callback1.onPrepared();
                }
            }

            @Override
            public void onBlockDownloaded(int current, int total) {
                callback.onProgress(current, total);
            }

            @Override
            public void onFinished(File pdfFile) {
                // The downloaded PDF file is delivered as the result through setPresenter.
                callback.setPresenter(pdfFile);
            }

            @Override
            public void onError(PreviewDownloader downloader, Exception e) {
                LogUtil.logTaggedException("PdfLoadError", e);
                callback.onError(e);
            }
        });
        // Downloads into the shared preview directory, and isPre is passed through as the last
        // flag.
        downloader.startDownload(node, PreviewDownloader.getPreviewDir().getAbsolutePath(), type == 1, false, isPre);
        // The returned handle is the only way for the caller to cancel or poll this download.
        return new PreviewTaskImpl(downloader);
    }

    @Override
    public void checkFlag(LoadCallback<Boolean> callback) {
        // Answers synchronously with true, so no check actually happens.
        callback.setPresenter(true);
    }

    @Override
    public Single<Boolean> checkExists(final NodeModel node) {
        final Context context = contextRef.get();
        if (context == null) {
            return Single.just(false);
        }
        // Only a node whose download status is one of the recoverable codes is re-downloaded; for
        // any other status, or a cleared context, the Single emits false without any download.
        if (PreviewCodes.isRecoverableError(pathResolver.getDownloadStatus(node))) {
            return Single.create(new Single.OnSubscribe<Boolean>() {
                @Override
                public void call(SingleSubscriber<? super Boolean> o) {
                    subscribe(o);
                }

                public void subscribe(final SingleSubscriber<? super Boolean> subscriber) {
                    DownloadHelper.downloadWithCallback(context, sourceType, Collections.singletonList(node), null, 0, new DownloadHelper.Callback() {
                        @Override
                        public void onResult(boolean result) {
                            // Drops the result if the subscriber has already unsubscribed, since
                            // the download callback can arrive after the screen is gone.
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onSuccess(result);
                            }
                        }
                    });
                }
            });
        } else {
            return Single.just(false);
        }
    }

    @Override
    public int getDownloadState(NodeModel node) {
        // Returns the raw status code that PreviewCodes.isRecoverableError classifies.
        return pathResolver.getDownloadStatus(node);
    }

    @Override
    public void bindListeners(PdfSyncListener downloadListener, PdfOperationListener uploadListener) {
        this.uploadListener = uploadListener;
        this.downloadListener = downloadListener;
    }

    @Override
    public void release() {
        // Closes the database helper and unregisters both callbacks, so the listeners receive
        // nothing afterwards, and getRecord or saveRecord should not be used after this call.
        databaseHelper.close();
        uploadManager.removeObserver(uploadCallback);
        downloadManager.removeCallback(downloadCallback);
    }

    @Override
    public boolean hasPendingTask() {
        // True whenever the device is on a mobile network.
        return NetworkMonitor.isMobile();
    }

    @Override
    public boolean isDownloaded(NodeModel node){
        // True only for large files when TrafficWarningDialog reports a network different from the
        // remembered one.
        return FilePreviewer.isLargeFile(node) && !TrafficWarningDialog.isSameNetwork();
    }

    @Override
    public void cancelAll() {
        // Only remembers the current network through TrafficWarningDialog; no task is cancelled
        // here.
        TrafficWarningDialog.rememberNetwork();
    }

    @Override
    public boolean isBusy() {
        // True whenever a network connection exists.
        return NetworkMonitor.isConnected();
    }

    @Override
    public void reportEvent(String page, Map<String, String> params) {
        Context context = contextRef.get();
        if (context != null) {
            // A null or empty map records the bare event; otherwise a copy of the parameters is
            // recorded.
            if (params == null || params.isEmpty()) {
                StatHelper.recordEvent(context, page);
            } else {
                StatHelper.recordEventWithParams(context, page, new HashMap<>(params));
            }
        }
    }

    /**
     * Download events are forwarded only for jobs whose nid matches this node: finished maps to
     * onSynced, failed to onRemoved, created to onAdded and stopped to onChanged.
     */
    private NoOpDownloadListener downloadCallback = new NoOpDownloadListener() {
        @Override
        public void onJobFinished(DownloadJobInfo info) {
            super.onJobFinished(info);
            if (info != null && node.nid.equals(info.nid) && downloadListener != null) {
                downloadListener.onSynced(node);
            }
        }

        @Override
        public void onJobFailed(DownloadJobInfo info, Throwable error) {
            super.onJobFailed(info, error);
            if (info != null && node.nid.equals(info.nid) && downloadListener != null) {
                downloadListener.onRemoved(node);
            }
        }

        @Override
        public void onJobCreated(DownloadJobInfo info) {
            super.onJobCreated(info);
            if (info != null && node.nid.equals(info.nid) && downloadListener != null) {
                // Before notifying, the node's version is updated from the job's version string,
                // which must parse as a long.
                node.version = Long.parseLong(info.version);
                downloadListener.onAdded(node);
            }
        }

        @Override
        public void onJobStopped(DownloadJobInfo info) {
            super.onJobStopped(info);
            if (info != null && node.nid.equals(info.nid) && downloadListener != null) {
                downloadListener.onChanged(node);
            }
        }
    };
    /**
     * Upload events are forwarded only for jobs matching this node's nid: pause maps to onFailed,
     * info to onStarted and error to onFinished.
     */
    private UploadListenerAdapter uploadCallback = new UploadListenerAdapter() {
        @Override
        public void onJobPause(UploadJobInfo info) {
            super.onJobPause(info);
            if (info != null && node.nid.equals(info.nid) && uploadListener != null) {
                uploadListener.onFailed(node);
            }
        }

        @Override
        public void onJobInfo(UploadJobInfo info) {
            super.onJobInfo(info);
            if (info != null && node.nid.equals(info.nid) && uploadListener != null) {
                uploadListener.onStarted(node);
            }
        }

        @Override
        public void onJobError(UploadJobInfo info, Throwable error) {
            super.onJobError(info, error);
            if (info != null && node.nid.equals(info.nid) && uploadListener != null) {
                uploadListener.onFinished(node);
            }
        }
    };

    /**
     * Thin adapter that maps PreviewTask calls onto one PreviewDownloader.
     */
    private static class PreviewTaskImpl implements PreviewTask {

        private PreviewDownloader downloader;

        PreviewTaskImpl(PreviewDownloader downloader) {
            this.downloader = downloader;
        }

        @Override
        public void cancel() {
            downloader.cancel();
        }

        @Override
        public boolean isRunning() {
            // A task counts as running until it is cancelled, including after the download has
            // finished.
            return !downloader.isCancelled();
        }

        @Override
        public void setPrefetch(boolean prefetch) {
            // Setting prefetch starts the downloader with that flag rather than only storing it.
            downloader.start(prefetch);
        }

        @Override
        public boolean isDone() {
            return downloader.isReadyToPreview();
        }

        @Override
        public boolean isPreviewable() {
            // Always true, whatever state the download is in.
            return true;
        }
    }
}
