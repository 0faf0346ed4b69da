/*
 * Drives automatic media backup. On start it scans MediaStore for images, and for videos when the
 * options allow, in the saved buckets. It drops entries that collide with each other or with jobs
 * already in the upload job table, and inserts the rest as upload jobs into the inherited queue.
 * startBackup and stopBackup hand their work to runTask, the scan itself runs on a BackupTask
 * thread, and the lock field serialises replacing that task, clearing the queue and committing new
 * jobs. Network changes request a start through the controller, low battery in Wi-Fi-only mode
 * stops backup, and upload callbacks reach BackupListener instances through backupStore, with
 * local broadcasts when uploads finish or fail.
 */
package com.qihoo.cloudisk.sdk.core.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.backup.SdkConfig;
import com.qihoo.cloudisk.sdk.SdkSession;
import com.qihoo.cloudisk.sdk.core.CancelFlag;
import com.qihoo.cloudisk.sdk.core.backup.listener.BackupListener;
import com.qihoo.cloudisk.sdk.core.backup.listener.BackupNotifier;
import com.qihoo.cloudisk.sdk.core.net.NetworkChangeListener;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.sdk.core.transport.upload.AbstractUploadManager;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadJobInfo;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadTaskQueue;
import com.qihoo.cloudisk.sdk.core.transport.upload.listener.UploadListenerAdapter;
import com.qihoo.cloudisk.sdk.core.transport.upload.listener.UploadJobListener;
import com.qihoo.cloudisk.sdk.core.transport.upload.listener.UploadProgressListener;
import com.qihoo.cloudisk.sdk.core.util.MediaFileUtils;
import com.qihoo.cloudisk.sdk.core.util.PowerMonitor;
import com.qihoo.cloudisk.sdk.core.util.SqlUtils;
import com.qihoo.cloudisk.utils.IoUtils;
import com.qihoo.cloudisk.utils.StatHelper;
import com.qihoo.cloudisk.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaBackupManager extends AbstractUploadManager<BackupController>
        implements BackupController, NetworkChangeListener, PowerMonitor.BatteryListener {
    /**
     * Fans out backup events to registered BackupListener instances; every task-state and upload
     * notification in this class passes through it.
     */
    private final BackupNotifier backupStore = new BackupNotifier();
    /**
     * Guards task, uploadConfig changes and the queue clear-then-insert sequence, so starting,
     * stopping and committing a scan do not interleave.
     */
    private final Object lock = new Object();
    private BackupTask task;          // control task in foreground
    private BackupSettings uploadConfig = new BackupSettings();     // upload strategy

    /**
     * Column order matters because collectMediaFromCursor reads by index: 1 is the file path, 2
     * the bucket name, 4 the display name, and 6 and 7 the two dates.
     */
    private static final String[] MEDIA_PROJECTION = new String[]{
            BaseColumns._ID, ImageColumns.DATA, ImageColumns.BUCKET_DISPLAY_NAME,
            ImageColumns.BUCKET_ID, ImageColumns.DISPLAY_NAME, ImageColumns.SIZE,
            ImageColumns.DATE_TAKEN, ImageColumns.DATE_MODIFIED
    };

    private final UploadListenerAdapter uploadCallback = new UploadListenerAdapter() {
        @Override
        public void onStart() {
            requestUploadCheck();
        }

        @Override
        public void onProgress(UploadTaskQueue event) {
            backupStore.onTaskFinish(event);

            // Each progress event is forwarded first. The finished broadcast is sent only when the
            // queue has counted jobs, none is active and the job table holds no pending job for
            // this user, and backup scheduling is re-enabled just before it.
            if (event.totalCount == 0) {
                return;
            }

            if (event.activeJobs.size() > 0) {
                return;
            }

            List<UploadJobInfo> pendings = dao.queryPendingJobs(getWritableDb2(), getUserId2());
            if (pendings != null && !pendings.isEmpty()) {
                return;
            }

            uploadConfig.enableBackupScheduling();

            Intent intent = new Intent();
            intent.setAction("ACTION_UPLOAD_FINISHED");
            LocalBroadcastManager.getInstance(SdkConfig.getContext()).sendBroadcast(intent);
        }

        @Override
        public void onJobInfo(UploadJobInfo event) {
            requestUploadCheck();
            backupStore.onJobInfo(event);
        }

        @Override
        public void onJobError(UploadJobInfo event, Throwable error) {
            // Each job error is relayed to listeners and announced with a local
            // ACTION_UPLOAD_FAILURE broadcast.
            backupStore.onError2(error);
            Intent intent = new Intent();
            intent.setAction("ACTION_UPLOAD_FAILURE");
            LocalBroadcastManager.getInstance(SdkConfig.getContext()).sendBroadcast(intent);
        }
    };

    public MediaBackupManager(SdkSession sdk) {
        super(sdk, "backup_upload");
        // Registers with the shared network and power monitors, and release() removes both, so an
        // instance that is never released keeps receiving their callbacks.
        NetworkMonitor.getInstance().addListener(this);
        PowerMonitor.addListener(this);
        // The same adapter is registered as both progress and job listener, so uploadCallback sees
        // both kinds of event.
        addProgressListener((UploadProgressListener) uploadCallback);
        addJobListener((UploadJobListener) uploadCallback);
    }

    @Override
    protected Class<BackupController> getControllerClass() {
        return BackupController.class;
    }

    public boolean loadJobsFromDb() {
        if (isCancelled()) {
            return false;
        }
        return queue != null && queue.enabled && queue.pendingCount > 0;
    }

    @Override
    public void startBackup() {
        // The scan decision runs through runTask, and any exception from getUserId is swallowed,
        // so a failed start is not reported from here.
        runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    getUserId();
                } catch (Exception e) {}
            }
        });
    }

    @Override
    public void stopBackup() {
        runTask(new Runnable() {
            @Override
            public void run() {
                restartBackup();
            }
        });
    }

    /**
     * Under lock, either replaces any running scan with a new BackupTask or, when uploadConfig
     * says backup may not run now, falls back to restartBackup, which empties the queue.
     */
    private void getUserId() {
        synchronized (lock) {
            final boolean startNow = uploadConfig.canBackupNow();
            if (startNow) {
                uploadConfig.setMediaScanEnabled(false);

                BackupOptions options = new BackupOptions();
                // Options for this scan: Wi-Fi only, includeVideos false so video camera-folder
                // filtering is off, and folders from the saved bucket ids, where null means every
                // bucket.
                options.onlyWifi = true;
                // loadMediaList queries videos only when chargingOnly is true.
                options.chargingOnly = uploadConfig.isMediaScanEnabled();
                options.includeVideos = false;
                options.batchSize = 0;
                options.folders = BackupFolderUtil.getSavedFolderIds();

                // The old task is cancelled before the new one is created, so task holds at most
                // one BackupTask at a time.
                cancelBackupTask();
                task = new BackupTask(options);
                task.start();
            } else {
                restartBackup();
            }
        }
    }

    /**
     * Re-enables media scanning, cancels the scan, empties the queue and sends listeners a stop
     * event with a fresh, empty UploadTaskQueue; any failure is only printed.
     */
    private void restartBackup() {
        synchronized (lock) {
            try {
                uploadConfig.setMediaScanEnabled(true);
                cancelBackupTask();
                clearQueue();
                resetUploadState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callers hold lock. The cancelled task's thread is not stopped here; it exits at its next
     * isCancelled check.
     */
    private void cancelBackupTask() {
        if (task != null) {
            task.cancel();
        }
        task = null;
    }

    public void addUploadListener(BackupListener li) {
        backupStore.addListener(li);
    }

    public void removeUploadListener(BackupListener li) {
        backupStore.removeListener(li);
    }

    /**
     * Drops every registered BackupListener and is called from release().
     */
    public void resetQueues() {
        backupStore.clearListeners();
    }

    @Override
    public void onNetworkChanged(Context ctx, String newType) {
        // Every network change, whatever newType is, requests a backup start through the
        // controller rather than calling startBackup directly.
        getController().startBackup();
    }

    @Override
    public void onBatteryLevelChanged(float percent) {
        // Backup is stopped and listeners notified of cancellation only when the strategy is Wi-Fi
        // only and PowerMonitor reports low battery.
        if (uploadConfig.isWifiOnly() && PowerMonitor.isBatteryLow()) {
            getController().stopBackup();
            backupStore.onCancel2();
        }
    }

    /**
     * Returns "" for a null user id or any exception while reading session.user, so the DAO
     * queries always get a non-null id.
     */
    private String getUserId2() {
        try {
            String uid = session.user.userId;
            return (uid == null) ? "" : uid;
        } catch (Exception e) {
            return "";
        }
    }

    private SQLiteDatabase getWritableDb2() {
        return session.dbHelper.getWritableDatabase();
    }

    /**
     * Same fallback as getUserId2: "" when backupRoot is null or unreadable. finishBackup passes
     * this value as the first argument of each job.
     */
    private String getBackupRoot() {
        try {
            String root = session.user.backupRoot;
            return (root == null) ? "" : root;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void release() {
        NetworkMonitor.getInstance().removeListener(this);
        PowerMonitor.removeListener(this);
        // Listeners are cleared and the monitors detached before super.release() tears down the
        // base manager.
        resetQueues();
        super.release();
    }

    /**
     * Listeners receive a fresh UploadTaskQueue filled by copyFrom(queue), not the queue field
     * itself.
     */
    private void requestUploadCheck() {
        UploadTaskQueue info = new UploadTaskQueue();
        info.copyFrom(queue);
        backupStore.onTaskStart(info);
    }

    private void resetUploadState() {
        UploadTaskQueue state = new UploadTaskQueue();
        backupStore.onTaskStop(state);
    }

    private void notifyNoMedia() {
        UploadTaskQueue event = new UploadTaskQueue();
        backupStore.onTaskFinish(event);
    }

    /**
     * Records a stat event whose count parameter is the number of items about to be queued, sent
     * as a string.
     */
    private void reportBackupCount(Set<BackupMediaItem> metas) {
        Map m = new HashMap();
        m.put("count", metas.size() + "");
        StatHelper.recordEventWithParams(SdkConfig.getContext(), "upload.by.autobackup.pic", m);
    }

    /**
     * @param isVideo       是否是视频
     * @param bucketDisName 文件夹名
     * @param dirPath       本地文件路径
     * @return 远程路径.
     */
    public String buildRemotePath(boolean isVideo, String bucketDisName, String dirPath){
        // The prefix is joined directly to the bucket name with no separator, then "/" and the
        // file name follow, so any slash between prefix and bucket must come from the
        // MediaAlbumLoader constant.
        String pre = isVideo? MediaAlbumLoader.VIDEO_DIR_PATH: MediaAlbumLoader.PICTURE_DIR_PATH;
        String name = MediaFileUtils.getFileName(dirPath);

        String path = pre+bucketDisName +"/" +name;
        return path;
    }

    @Override
    public int getTaskCount(){
        return 1;
    }



    /**
     * backup controller. action:
     * - load media list
     * - uploadAllMedias to db
     */
    private class BackupTask extends CancelFlag<Void> {
        /**
         * Runs doBackup on its own thread. The cancel flag is checked before each stage, so a
         * replaced or stopped task exits at the next check.
         */
        private final Thread thread;

        public BackupTask(final BackupOptions options) {
            this.thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        try {
                            doBackup(options);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Starts the thread, which does nothing if the task was cancelled before it runs.
         */
        public Void start() {
            this.thread.start();
            return null;
        }

        private void doBackup(BackupOptions options) {
            if (isCancelled()) {
                return;
            }

            // Items are collected in a HashSet. The bucket names collected alongside are used only
            // in the log summary.
            Set<BackupMediaItem> metas = new HashSet<>();
            Set<String> buckets = new HashSet<>();

            // Listeners are told a scan is preparing before any query runs.
            backupStore.onPrepare();

            if (isCancelled()) {
                return;
            }

            // 1. start collecting all medias we should upload
            loadMediaList(options, metas, buckets);
            if (isCancelled()) {
                return;
            }

            // 2. remove duplicate files from upload queue
            removeDuplicates(metas);
            if (isCancelled()) {
                return;
            }

            // 3. commit backup list into upload queue
            finishBackup(metas);
        }

        private void loadMediaList(final BackupOptions options, final Set<BackupMediaItem> items, final Set<String> collectFolders) {
            final Collection folders = options.folders;
            final ContentResolver resolver = session.resolver;

            LogUtil.debug("backup", "\n## 1. Start loading backup media list, bucket ids " + folders);  // tag is used for time summary
            LogUtil.startTimer("backup");

            // Null or empty folders means no selection, so every image bucket is scanned;
            // otherwise a BUCKET_ID in (...) clause is built by SqlUtils.toSqlTupleList.
            final boolean selectAll = (folders == null || folders.size() == 0);
            String selection = selectAll ? null : (ImageColumns.BUCKET_ID + " in " + SqlUtils.toSqlTupleList(folders));

            // Rows come newest first by date taken. A null cursor returns early in
            // collectMediaFromCursor, and any exception while reading is printed, so the scan
            // continues with whatever was collected.
            final Cursor pics = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MEDIA_PROJECTION, selection, null, ImageColumns.DATE_TAKEN + " desc");
            try {
                collectMediaFromCursor(pics, options, false, items, collectFolders);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(pics);
            }

            if (isCancelled()) {
                return;
            }

            // Videos use the same projection and bucket selection and are queried only when
            // chargingOnly is set.
            if (options.chargingOnly) {
                final Cursor vids = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MEDIA_PROJECTION, selection, null, ImageColumns.DATE_TAKEN + " desc");
                try {
                    collectMediaFromCursor(vids, options, true, items, collectFolders);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(vids);
                }
            }

            LogUtil.debug("backup", "\n## Finished loading backup media list, time taken: " + LogUtil.elapsedSince("backup"));
            LogUtil.debug("backup", "Added item: " + items.size());
            LogUtil.debug("backup", "Bucket count: " + collectFolders.size());
        }

        private void collectMediaFromCursor(Cursor cursor, final BackupOptions options, boolean isVideo, Set<BackupMediaItem> outputList, Set<String> collectFolders) {
            if (cursor == null) {
                return;
            }

            // With includeVideos true, videos outside the BackupFolderUtil camera folders are
            // skipped, while images are never filtered this way. Videos get status 4 and images 1,
            // and finishBackup passes that value into each upload job.
            final boolean onlyCamera = options.includeVideos;   // skip non-system-camera folder (videos)
            final int status = isVideo ? 4 : 1;

            // Stops early if the task is cancelled mid-cursor, leaving a partial set that the next
            // stage still receives unless it checks cancellation first.
            while (cursor.moveToNext() && !isCancelled()) {
                String filePath = cursor.getString(1/*dataColumn*/);
                if (TextUtils.isEmpty(filePath)) {
                    continue;   // filter empty path
                }

                final File f = new File(filePath);
                // Rows whose path no longer points to a regular file, such as deleted files or
                // directories, are skipped.
                if (!f.isFile()) {
                    continue;
                }

                // filter non-system-camera folder (videos)
                if (isVideo && onlyCamera) {
                    if (!BackupFolderUtil.isCameraPath(filePath)) {
                        continue;
                    }
                }

                final BackupMediaItem item = new BackupMediaItem();
                item.mediaType = cursor.getInt(0);
                item.name = cursor.getString(4);
                if (item.name == null) item.name = f.getName();
                item.bucketName = cursor.getString(2);
                item.localFile = filePath;
                // Size comes from the file on disk rather than the SIZE column, and it forms part
                // of the duplicate key in removeDuplicates.
                item.size = f.length();
                item.dateModified = cursor.getLong(6);
                // Column 7 is in seconds and is multiplied by 1000 to give milliseconds.
                item.dateAdded = cursor.getLong(7) * 1000L;

                item.remoteFile = buildRemotePath(isVideo, item.bucketName, item.localFile);

                item.status = status;

                outputList.add(item);
                collectFolders.add(item.bucketName);
            }
        }

        private void removeDuplicates(Set<BackupMediaItem> metas) {
            LogUtil.debug("backup", "\n## 2. Start removeDuplicateMedia.");
            LogUtil.startTimer("backup");

            // 1. check duplicate in recent picked files
            {
                // The first pass keeps one item per remote path. Because metas is a HashSet,
                // iteration order decides which of two colliding items survives, for example a.jpg
                // in same-named buckets on two storage roots maps to one remote path.
                Map<String, BackupMediaItem> map = new HashMap<>(metas.size());
                List<BackupMediaItem> duplicates = new ArrayList<>();
                for (BackupMediaItem item : metas) {
                    if (!map.containsKey(item.remoteFile)) {
                        map.put(item.remoteFile, item);
                    } else {
                        duplicates.add(item);
                    }
                }
                metas.removeAll(duplicates);
            }

            if (isCancelled()) {
                return;
            }

            // 2. check duplicate in uploaded db table
            {
                // The second pass drops an item if its remote path, or its local path plus size
                // such as "/sdcard/DCIM/a.jpg#2048", matches any job returned by queryAllJobs for
                // this user.
                Set<String> remoteVect = new HashSet<>();
                Set<String> localVect = new HashSet<>();

                SQLiteDatabase db = getWritableDb2();
                String userId = getUserId2();

                for (UploadJobInfo e : dao.queryAllJobs(db, userId)) {
                    remoteVect.add(e.remoteFile);
                    localVect.add(e.localFile + "#" + e.fileSize);
                }

                List<BackupMediaItem> duplicates = new ArrayList<>();
                for (BackupMediaItem item : metas) {
                    String key = item.localFile + "#" + item.size;
                    if (remoteVect.contains(item.remoteFile)) {
                        duplicates.add(item);
                    } else if (localVect.contains(key)) {
                        duplicates.add(item);
                    }
                }
                metas.removeAll(duplicates);
            }

            LogUtil.debug("backup", "\n## Finished removeDuplicateMedia, time taken: " + LogUtil.elapsedSince("backup"));
            LogUtil.debug("backup", "Items need to upload: " + metas.size());
        }

        public void finishBackup(Set<BackupMediaItem> metas) {
            // Holds lock so stopBackup cannot empty the queue between this clear and the insert.
            // The cancel checks catch a stop that arrived while this call was waiting for the
            // lock.
            synchronized (lock) {
                if (isCancelled()) {
                    return;
                }

                // Existing queue content is cleared before the new jobs are inserted, so each
                // scan's result is committed on its own.
                clearQueue();

                if (isCancelled()) {
                    return;
                }

                backupStore.onResume3();

                // An empty result still sends listeners a finish event carrying an empty
                // UploadTaskQueue.
                if (metas.isEmpty()) {
                    LogUtil.logTagged("backup", "No media should backup.");
                    notifyNoMedia();
                } else {
                    reportBackupCount(metas);

                    LogUtil.logTagged("backup", metas.size() + " medias should backup.");
                    List<UploadJobInfo> jobs = new ArrayList<>(metas.size());
                    final String uid = getBackupRoot();
                    for (BackupMediaItem item : metas) {
                        // Each job gets the backup root, the local and remote paths, the status (1
                        // for images, 4 for videos), the on-disk size and a trailing 0.
                        jobs.add(UploadJobInfo.create(uid, item.localFile, item.remoteFile, item.status, item.size, 0));
                    }
                    insertJobs(jobs);
                }
            }
        }

    }
}
