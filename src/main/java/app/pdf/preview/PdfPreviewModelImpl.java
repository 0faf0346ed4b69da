/*
 * Backs the PDF preview screen: the presenter and viewer attach callbacks through addListener,
 * registry events whose nid matches the current item are forwarded to them, and startDownload
 * fetches a preview copy through PreviewDownloader and hands it back as a PreviewTask handle.
 * observeDownloading instead starts a regular download through FileActionHelper when the file's
 * status allows it. Preview records go through a DAO keyed by nid. Listeners are registered during
 * construction, and close also closes the database helper, so getRecord and saveRecord must not be
 * called after close.
 */
package app.pdf.preview;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.qihoo.cloudisk.database.DatabaseHelper;
import com.qihoo.cloudisk.function.preview.pdf.model.PreviewRecord;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.sync.cache.TaskFileChecker;
import app.download.manager.DownloadJobInfo;
import app.download.manager.DownloadManager2;
import transport.listener.NoOpListener;
import app.preview.DownloadListener;
import app.preview.PreviewDownloader;
import app.cloud.upload.UploadJobInfo;
import app.cloud.upload.UploadJobWrapper;
import upload.listener.NoOpJobListener;
import app.cloud.client.feature.account.AccountManager;
import app.file.ui.FileUtils2;
import app.preview.pdf.PdfPreviewModel;
import app.preview.pdf.PreviewUtils;
import app.pdf.error.PdfPasswordException;
import app.update.TrafficWarningDialog;
import app.common.util.Analytics;
import app.common.util.Preconditions;
import app.common.util.FileActionHelper;
import app.log.LogHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Model of the PDF preview. It registers with the download and upload registries for its
 * source type, relays their events for the current item only, and keeps preview records in the
 * database. close must run to unregister.
 */
public class PdfPreviewModelImpl implements PdfPreviewModel {

    static {
        // Loads the native library when this class is first initialized; if it cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("mupdf_java");
    }

    public DatabaseHelper databaseHelper;
    public final UploadJobWrapper pageRegistry;
    public final DownloadManager2 downloadRegistry;
    public TaskFileChecker fileHelper;
    public final int sourceType;
    /**
     * Held weakly so the model does not keep the context alive; once it is cleared,
     * observeDownloading returns false and reportEvent drops its event.
     */
    public WeakReference<Context> contextRef;
    /**
     * Both callbacks stay null until addListener runs, and every relayed event checks for null, so
     * events arriving before then are dropped.
     */
    public DocumentListener presenterCallback;
    public ViewerListener viewCallback;
    public NodeModel item;

    public PdfPreviewModelImpl(Context context, NodeModel item, int sourceType) {
        this.contextRef = new WeakReference<>(context);
        this.item = item;
        this.sourceType = sourceType;
        // Status lookups in getDownloadState and observeDownloading, and the path returned by
        // getToken, all go through this helper, which is bound to the session and source type.
        fileHelper = new TaskFileChecker(GlobalManager.getSession(), sourceType);
        downloadRegistry = GlobalManager.getInstance().getSafeStoreByType(sourceType);
        pageRegistry = GlobalManager.getInstance().getNetworkTaskByType(sourceType);
        // Removed only in close. These listeners capture this model, so until close runs the
        // registries keep it reachable.
        downloadRegistry.addListener(downloadListener);
        pageRegistry.addStateListener(pageListener);
        // Obtained with the application context, so the helper does not depend on the lifetime of
        // the passed context.
        databaseHelper = DatabaseHelper
                .getInstance(context.getApplicationContext());
    }

    /**
     * Each handler first calls the no-op super method, then acts only when the job's nid equals
     * the current item's nid; item.nid must be non-null or the equals call throws.
     */
    public NoOpListener downloadListener = new NoOpListener() {

        @Override
        public void onStart(DownloadJobInfo jobInfo) {
            super.onStart(jobInfo);
            if (jobInfo != null && item.nid.equals(jobInfo.nid)) {
                DocumentListener callback = callbackOf(PdfPreviewModelImpl.this);
                if (callback != null) {
                    callback.onUpdate(itemOf(PdfPreviewModelImpl.this));
                }
            }
        }

        @Override
        public void onResume(DownloadJobInfo jobInfo) {
            super.onResume(jobInfo);
            if (jobInfo != null && item.nid.equals(jobInfo.nid)) {
                DocumentListener callback = callbackOf(PdfPreviewModelImpl.this);
                if (callback != null) {
                    callback.onIdle(itemOf(PdfPreviewModelImpl.this));
                }
            }
        }

        @Override
        public void onStop(DownloadJobInfo jobInfo) {
            super.onStop(jobInfo);
            if (jobInfo != null && item.nid.equals(jobInfo.nid)) {
                DocumentListener callback = callbackOf(PdfPreviewModelImpl.this);
                if (callback != null) {
                    // The job's version string is parsed into the item before the callback fires,
                    // so the presenter receives the updated version; a non-numeric string throws
                    // NumberFormatException here. The version is updated only when a callback is
                    // attached.
                    item.version = Long.parseLong(jobInfo.version);
                    callback.onSuccess(itemOf(PdfPreviewModelImpl.this));
                }
            }
        }

        @Override
        public void onError(DownloadJobInfo jobInfo, Throwable throwable) {
            super.onError(jobInfo, throwable);
            if (jobInfo != null && item.nid.equals(jobInfo.nid)) {
                DocumentListener callback = callbackOf(PdfPreviewModelImpl.this);
                if (callback != null) {
                    callback.onFailure(itemOf(PdfPreviewModelImpl.this));
                }
            }
        }
    };

    /**
     * Follows the same nid filter and null check as the download listener, but forwards to the
     * viewer callback instead of the presenter callback.
     */
    public NoOpJobListener pageListener = new NoOpJobListener() {

        @Override
        public void onStarted(UploadJobInfo jobInfo) {
            super.onStarted(jobInfo);
            if (jobInfo != null && item.nid.equals(jobInfo.nid)) {
                ViewerListener callback = viewCallbackOf(PdfPreviewModelImpl.this);
                if (callback != null) {
                    callback.onViewerClosed(itemOf(PdfPreviewModelImpl.this));
                }
            }
        }

        @Override
        public void onBackupResult(UploadJobInfo jobInfo) {
            super.onBackupResult(jobInfo);
            if (jobInfo != null && item.nid.equals(jobInfo.nid)) {
                ViewerListener callback = viewCallbackOf(PdfPreviewModelImpl.this);
                if (callback != null) {
                    callback.onViewerError(itemOf(PdfPreviewModelImpl.this));
                }
            }
        }

        @Override
        public void onFailed(UploadJobInfo jobInfo, Throwable throwable) {
            super.onFailed(jobInfo, throwable);
            if (jobInfo != null && item.nid.equals(jobInfo.nid)) {
                ViewerListener callback = viewCallbackOf(PdfPreviewModelImpl.this);
                if (callback != null) {
                    callback.onViewerOpened(itemOf(PdfPreviewModelImpl.this));
                }
            }
        }
    };

    @Override
    public void close() {
        // The helper is closed before the listeners are removed, so a registry event arriving in
        // between still reaches the callbacks, but any record access from that point would use a
        // closed helper.
        databaseHelper.close();
        pageRegistry.removeStateListener(pageListener);
        downloadRegistry.removeListener(downloadListener);
    }

    /**
     * These static accessors read the fields at call time, so the anonymous listeners always see
     * the callbacks most recently set by addListener.
     */
    public static NodeModel itemOf(PdfPreviewModelImpl model) {
        return model.item;
    }

    public static DocumentListener callbackOf(PdfPreviewModelImpl model) {
        return model.presenterCallback;
    }

    public static ViewerListener viewCallbackOf(PdfPreviewModelImpl model) {
        return model.viewCallback;
    }

    public static int sourceTypeOf(PdfPreviewModelImpl model) {
        return model.sourceType;
    }

    @Override
    public NodeModel getCurrentFile() {
        return item;
    }

    @Override
    public void pause() {
        // After this runs, shouldAutoDownload returns false for as long as the prompt stays
        // suppressed.
        TrafficWarningDialog.suppressPrompt();
    }

    @Override
    public String getToken() {
        // The token is the absolute path that fileHelper computes for the current item, not for
        // any node passed in.
        return fileHelper.getAbsolutePath2(item);
    }

    @Override
    public boolean isCached(NodeModel node) {
        // A null node throws here, before the owner check.
        Preconditions.checkNotNull(node);
        String ownerQid = node.ownerQid;
        boolean result = ownerQid != null
                && ownerQid.equals(AccountManager.getInstance().getEmail());
        // True only when the node's owner id equals the signed-in account's email and the source
        // type is not 4. For example, a matching owner with source type 4 gives false.
        return result && sourceType != 4;
    }

    @Override
    public PreviewRecord getRecord(NodeModel node) {
        RuntimeExceptionDao<PreviewRecord, String> recordDao = databaseHelper
                .getPreviewRecordDao();
        try {
            // Looks the record up by the node's nid. Any exception is printed and swallowed, so
            // null means either no record or a failed query.
            return recordDao.queryForId(node.nid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void saveRecord(NodeModel node, PreviewRecord record) {
        RuntimeExceptionDao<PreviewRecord, String> recordDao = databaseHelper
                .getPreviewRecordDao();
        try {
            // Inserts or replaces the record by its own id; the node argument is not used for the
            // key. Failures are printed and ignored, so the caller cannot tell that a save failed.
            recordDao.createOrUpdate(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PreviewTask startDownload(NodeModel node, DownloadCallback callback, boolean isPaused) {
        // Unsupported nodes fail through the callback with a password error and return null, so
        // callers must handle a null task.
        if (!PreviewUtils.resolveCapability(node).isSupported()) {
            callback.onError(new PdfPasswordException());
            return null;
        } else {
            String ext = FileUtils2.getFileExtension(node.filePath);
            // The extension picks the preview flag, and flag 1 becomes the boolean argument passed
            // to startDownloadInternal.
            int previewType = PreviewUtils.getPreviewFlag(ext);
            PreviewDownloader downloader = new PreviewDownloader(sourceType, new DownloadListener() {
                @Override
                public void onComplete(File file) {
                    callback.onSuccess(file);
                }

                @Override
                public void onProgress(int done, int total) {
                    // Reorders the arguments: the downloader reports done before total, while the
                    // callback takes total first.
                    callback.onProgress(total, done);
                }

                @Override
                public void onPrepared() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onError(PreviewDownloader task, Exception e) {
                    LogHelper.logThrowable("PdfLoadError", e);
                    callback.onError(e);
                }
            });
            // Downloads into the shared preview directory; isPaused is forwarded so the task can
            // be created without starting the transfer.
            downloader.startDownloadInternal(node, PreviewDownloader.getPreviewDir().getAbsolutePath(), previewType == 1, false, isPaused);
            // The handle is the only way the caller can pause, resume or cancel this download
            // afterwards.
            return new PreviewTaskHandle(downloader);
        }
    }

    @Override
    public Single<Boolean> observeDownloading(NodeModel node) {
        Context context = contextRef.get();
        if (context != null) {
            // Only the statuses accepted by isIgnorableError lead to a download; any other status,
            // or a cleared context, yields false at once.
            int downloadStatus = fileHelper.getStatus(node);
            if (PreviewErrorCodes.isIgnorableError(downloadStatus)) {
                Single<Boolean> result = Single.create(new Single.OnSubscribe<Boolean>() {
                    @Override
                    public void call(final SingleSubscriber<? super Boolean> subscriber) {
                        // The download starts on subscription, not when this method returns, so
                        // every subscription starts its own download of the single node.
                        FileActionHelper.downloadFiles(context, sourceTypeOf(PdfPreviewModelImpl.this), Collections.singletonList(node), null, 0, new FileActionHelper.Callback() {
                            @Override
                            public void onResult(boolean finished) {
                                // The result is dropped if the subscriber has already left, which
                                // avoids delivering to a disposed subscriber.
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onSuccess(finished);
                                }
                            }
                        });
                    }
                });
                return result;
            }
        }
        return Single.just(false);
    }

    @Override
    public boolean hasNetwork() {
        return NetworkMonitor.isNetworkAvailable();
    }

    @Override
    public boolean isMobileConnected() {
        return NetworkMonitor.isMobileConnected();
    }

    @Override
    public boolean shouldAutoDownload(NodeModel node) {
        // Requires a supported preview capability and an unsuppressed traffic prompt, so after
        // pause this returns false.
        return PreviewUtils.resolveCapability(node).isSupported() && !TrafficWarningDialog.isPromptSuppressed();
    }

    @Override
    public void addListener(DocumentListener callback, ViewerListener callback2) {
        // Replaces both callbacks at once; passing null detaches that side, and the listeners then
        // drop its events.
        this.viewCallback = callback2;
        this.presenterCallback = callback;
    }

    @Override
    public void reportEvent(String eventId, Map<String, String> params) {
        Context context = contextRef.get();
        if (context != null) {
            // Null or empty params send the bare event; otherwise a copy of the map is sent, so
            // later changes by the caller do not reach the tracker.
            if (params == null || params.isEmpty()) {
                Analytics.trackEvent(context, eventId);
            } else {
                Analytics.trackEventWithParams(context, eventId, new HashMap<>(params));
            }
        }
    }

    @Override
    public int getDownloadState(NodeModel node) {
        return fileHelper.getStatus(node);
    }

    /**
     * Adapts a PreviewDownloader to PreviewTask; every method delegates to the wrapped downloader.
     */
    public static class PreviewTaskHandle implements PreviewTask {
        public PreviewDownloader task;

        public PreviewTaskHandle(PreviewDownloader task) {
            this.task = task;
        }

        @Override
        public boolean isCancellable() {
            // Always true, whatever the downloader's state.
            return true;
        }

        @Override
        public void setPaused(boolean paused) {
            // Pausing and resuming both go through the downloader's retry start, with the flag
            // choosing which one happens.
            this.task.startDownloadWithRetry(paused);
        }

        @Override
        public boolean isPaused() {
            // Reports paused whenever the downloader says it can resume.
            return this.task.canResume();
        }

        @Override
        public boolean isRunning() {
            // Counts any task that has not been cancelled as running, including one that has
            // already finished.
            return !this.task.isCancelled();
        }

        @Override
        public void cancel() {
            this.task.cancel();
        }
    }
}
