/*
 * Runs automatic photo and video backup on top of the upload engine it extends. startBackup and
 * stopBackup post startUpload or finishUpload through postIfAlive. When BackupConditions allows,
 * startUpload launches a BackupScanTask on its own thread. The scan reads MediaStore, drops items
 * already seen in this scan or stored as active jobs, then flushes and inserts the rest as upload
 * jobs. Engine callbacks arrive through uploadListener and are relayed to BackupListener
 * subscribers via uploadRecord and to local broadcasts. The shared lock serialises start, stop,
 * job insertion and release.
 */
package app.backup.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.backup.SdkConfig;
import app.backup.UserSession;
import app.async2.Disposable;
import backup.listener.BackupListener;
import backup.listener.ListenerBroadcaster;
import app.task.net.ContextCallback;
import app.cloud.upload.AbstractUploadManager;
import app.cloud.upload.UploadJobInfo;
import app.cloud.upload.UploadQueue;
import upload.listener.NoOpJobListener;
import app.common.dialog.MediaFiles;
import app.common.dialog.SqlUtils;
import app.common.util.Analytics;
import app.common.util.IoUtils;
import app.log.LogHelper;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.sdk.core.util.PowerMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Upload sub task manager, to backup user's pictures and videos on background silently.
 *
 */
public class BackupUploader extends AbstractUploadManager<BackupService>
        implements BackupService, ContextCallback, PowerMonitor.BatteryListener {

    /**
     * The current scan. startUpload replaces it and cancelScanTask clears it, first marking the
     * old task destroyed.
     */
    public BackupScanTask scanTask;

    public final ListenerBroadcaster uploadRecord = new ListenerBroadcaster();

    /**
     * Guards start, stop, job insertion and release so they do not interleave; the scan thread
     * takes it only in uploadItems.
     */
    public final Object lock = new Object();
    public BackupConditions conditions = new BackupConditions();

    /**
     * Registers with the network and power monitors and attaches uploadListener for both job and
     * status events; release removes the two monitor registrations.
     */
    public BackupUploader(UserSession session) {
        super(session, "backup_upload");

        // Registers system receiver/broadcast actions for conditions check.
        NetworkMonitor.getInstance().addListener(this);
        PowerMonitor.addListener(this);
        addJobListener(uploadListener);
        addStatusListener(uploadListener);
    }

    @Override
    public Class<BackupService> getInterfaceClass() {
        return BackupService.class;
    }

    /**
     * One projection serves both the image and video queries. readMediaCursor reads columns by
     * position (1 path, 2 bucket name, 4 display name), so reordering this array changes which
     * value each index returns.
     */
    public static final String[] mediaColumns = new String[] {"_id", "_data", "bucket_display_name",
            "bucket_id", "_display_name", "_size",
            "datetaken", "date_modified"};

    /**
     * Upload scan task for back image and videos
     *
     */
    public class BackupScanTask extends Disposable<Void> {

        /**  Scan media from paths in background. */
        public final Thread scanThread;


        /**
         * The thread is only built here and started by startThread. Its body skips scan if
         * isDestroyed() is already true, and it prints and swallows any exception from scan, so a
         * failed scan inserts no jobs.
         */
        public BackupScanTask(final BackupSettings settings) {
            this.scanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()) {
                        try {
                            scan(settings);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        public Void startThread() {
            this.scanThread.start();
            return null;
        }

        /**
         * Stages run in order: load, dedupe, upload. An isDestroyed check between stages lets a
         * cancel from cancelScanTask stop the pipeline at the next stage boundary.
         */
        public final void scan(BackupSettings settings) {
            if (isDestroyed()) return;

            // 需要上传的资源
            Set<BackupMediaItem> addedItems = new HashSet<BackupMediaItem>();
            // 所有待上传的媒体库文件夹
            Set<String> bucketIds = new HashSet<String>();

            uploadRecord.onBackupStart();
            if (isDestroyed()) return;

            // 1> 读取资源清单
            loadMediaList(settings, addedItems, bucketIds);
            if (isDestroyed()) return;

            // 2> 过滤(去掉)上传列表中重复的媒体
            removeDuplicateMedia(addedItems);
            if (isDestroyed()) return;

            //4> 开始上传
            uploadItems(addedItems);
        }

        /**
         * One selection string is shared by both queries. With no stored buckets it stays null, so
         * every image and video on external storage is read, newest first by datetaken.
         */
        public final void loadMediaList(BackupSettings settings, Set<BackupMediaItem> addedItems, Set<String> bucketIds) {
            Collection<String> buckets = settings.paths;
            ContentResolver resolver = session.resolver;

            LogHelper.debugWithTag("backup", "\n## 1. Start loading backup media list, bucket ids " + buckets);
            LogHelper.markStart("backup");

            String selection = null;
            if (buckets != null && buckets.size() != 0) { // 取自哪个文件目录
                selection = "bucket_id in " + SqlUtils.toSqlInList(buckets);
            }
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, selection, null, "datetaken desc");
            try {
                // A failure while reading images is printed and swallowed, and the cursor is still
                // closed, so the video pass can still run.
                readMediaCursor(cursor, settings, false, addedItems, bucketIds); // 图像
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(cursor);
            }
            if (isDestroyed()) return;

            // Videos are queried only when settings.enabled, which startUpload fills from the
            // video backup preference.
            if (settings.enabled) { // 视频
                Cursor videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, selection, null, "datetaken desc");
                try {
                    readMediaCursor(videoCursor, settings, true, addedItems, bucketIds);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(videoCursor);
                }
            }
            LogHelper.debugWithTag("backup", "\n## Finished loading backup media list, time taken: " + LogHelper.elapsedMillis("backup"));
            LogHelper.debugWithTag("backup", "Added item: " + addedItems.size());
            LogHelper.debugWithTag("backup", "Bucket count: " + bucketIds.size());
        }

        public final void readMediaCursor(Cursor cursor, BackupSettings settings, boolean video, Set<BackupMediaItem> addedItems, Set<String> bucketIds) {
            if (cursor == null) return;
            // startUpload sets wifiOnly to false, so from that path the camera-only filter below
            // never applies to videos.
            boolean isCameraOnly = settings.wifiOnly; // 只上传拍摄目录的媒体

            int type = video ? 4 : 1;

            while (cursor.moveToNext()) {
                if (isDestroyed()) { // 上传已被结束
                    return;
                }

                String path = cursor.getString(1); // 物理文件路径
                if (TextUtils.isEmpty(path)) continue;
                File src = new File(path);
                // Rows whose path is empty or not an existing regular file are skipped, so the
                // size below comes from the disk, not from the media table.
                if (!src.isFile()) continue; // 文件不存在

                // 若上传推摄影视频但本文件不是拍摄的视频则略过
                if (video && isCameraOnly && !MediaPaths.isCameraPath(path)) continue;

                BackupMediaItem item = new BackupMediaItem();

                cursor.getInt(0); // 媒体ID

                item.fileName = cursor.getString(4); // 媒体名称
                if (item.fileName == null) {
                    item.fileName = src.getName(); // 彻底取不到列-4的名称时，则直接取磁盘中的名称
                }

                item.bucketName = cursor.getString(2); // 媒体库目录名称
                item.localPath = path;
                item.fileSize = src.length(); // 媒体文件大小
                cursor.getLong(6); // 媒体拍摄时间
                cursor.getLong(7); // 媒体修改时间
                // The remote path depends only on media type, bucket name and file name. Two files
                // with the same name in same-named buckets under different storage roots get the
                // same remote path, and removeDuplicateMedia keeps only one.
                item.remotePath = buildRemotePath(video, item.bucketName, item.localPath);
                item.uploadType = type;

                // The HashSet keeps only the first row with equal bucket, name and size, per
                // BackupMediaItem.equals.
                addedItems.add(item);
                // Collects bucket names rather than ids, and is used only for the count logged
                // after loading.
                bucketIds.add(item.bucketName);
            }
        }

        /**
         * 去掉重复的媒体上传记录
         */
        public final void removeDuplicateMedia(Set<BackupMediaItem> addedItems) {
            // The first pass keeps one item per remotePath, with HashSet iteration order deciding
            // which. The second pass drops items whose remote path matches an active job, or whose
            // local path and size match one, e.g. key "/sdcard/DCIM/a.jpg#2048".
            LogHelper.debugWithTag("backup", "\n## 2. Start removeDuplicateMedia.");
            LogHelper.markStart("backup");

            //1> 去除本次媒体清单中的重复项
            Map<String, BackupMediaItem> newItemMap = new HashMap<String, BackupMediaItem>(addedItems.size());
            List<BackupMediaItem> deletes = new ArrayList<BackupMediaItem>();
            for (BackupMediaItem newItem : addedItems) {
                if (!newItemMap.containsKey(newItem.remotePath)) {
                    newItemMap.put(newItem.remotePath, newItem);
                } else {
                    deletes.add(newItem);
                }
            }
            // Removal waits until after the loop, because removing from addedItems while iterating
            // it would throw ConcurrentModificationException.
            addedItems.removeAll(deletes);
            if (isDestroyed()) {
                return;
            }

            //2> 去除历史任务清单中的重复项
            Set<String> allHistoryItems = new HashSet<String>();
            Set<String> localAndSizes = new HashSet<String>();

            // Active jobs are looked up under the account's local directory key, which is an empty
            // string when user.extra is missing.
            SQLiteDatabase db = getWritableDatabase();
            String localDir = getLocalDirectoryPath();

            // Query all active tasks.
            for (UploadJobInfo task : jobDao.queryActiveTasks(db, localDir)) {
                allHistoryItems.add(task.remoteFile);
                // New items below are checked with the same '#'-joined key format, so the two must
                // stay in step.
                localAndSizes.add(task.localFile + "#" + task.fileSize);
            }

            deletes.clear();
            for (BackupMediaItem newItem : addedItems) {
                String localAndSize = newItem.localPath + "#" + newItem.fileSize;

                if (allHistoryItems.contains(newItem.remotePath)) {
                    deletes.add(newItem);
                } else if (localAndSizes.contains(localAndSize)) {
                    deletes.add(newItem);  // 虽然在云是不同的名称、但、且是同一个文件
                }
            }
            addedItems.removeAll(deletes);

            LogHelper.debugWithTag("backup", "\n## Finished removeDuplicateMedia, time taken: " + LogHelper.elapsedMillis("backup"));
            LogHelper.debugWithTag("backup", "Items need to upload: " + addedItems.size());
        }

        /**
         * 存入云端
         */
        public void uploadItems(Set<BackupMediaItem> addedItems) {
            // Runs under lock, so finishUpload, startUpload and release wait until jobs are
            // flushed and inserted; the first isDestroyed check catches a cancel made before the
            // lock was taken.
            synchronized (lock) {
                if (isDestroyed()) {
                    return;
                }
                flushJobs(); // clears for first

                // 中途停止了上传
                if (isDestroyed()) {
                    return;
                }
                uploadRecord.onBackupCancel();

                if (addedItems.isEmpty()) {
                    LogHelper.logFormatted("backup", "No media should backup.");
                    resetUploadState(); // 无新上传任务
                } else {
                    reportUploadCount(addedItems); // 仅用于数据统计,不影响上传

                    LogHelper.logFormatted("backup", addedItems.size() + " medias should backup.");

                    List<UploadJobInfo> queue = new ArrayList<UploadJobInfo>(addedItems.size());
                    String remoteDir = getRemoteDirectoryPath();
                    for (BackupMediaItem item : addedItems) {
                        UploadJobInfo task = UploadJobInfo.createWithOffset(remoteDir, item.localPath, item.remotePath, item.uploadType, item.fileSize, 0);
                        queue.add(task);
                    }

                    insertJobs(queue);
                }
            }
        }

    }  // end of BackupScanTask

    /**
     * Sends only the item count to analytics; e.g. 12 items yields params {count=12}.
     */
    public final void reportUploadCount(Set<BackupMediaItem> addedItems) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", "" + addedItems.size());
        Analytics.trackEvent(SdkConfig.getContext(), "upload.by.autobackup.pic", params);
    }

    /**
     * 记录该用户的最新媒体库备份状态
     */
    public final void resetUploadState() {
        // Gives listeners a newly constructed UploadQueue as the prepared state when a scan found
        // nothing new.
        UploadQueue backupRecord = new UploadQueue();

        // 1> 结束该备份事件
        this.uploadRecord.onBackupPrepared(backupRecord);
    }

    /**
     * Reports a stopped run with a newly constructed UploadQueue rather than the live jobQueue.
     */
    public final void recordCompletion() {
        UploadQueue backupRecord = new UploadQueue();

        // 1> 结束该备份事件
        this.uploadRecord.onBackupItem(backupRecord);
    }

    /**
     * Listeners receive a separate UploadQueue filled by copyFrom, not jobQueue itself.
     */
    public final void recordUploadProgress() {
        UploadQueue record = new UploadQueue();
        record.copyFrom(this.jobQueue);

        // 3> 合成备份状态
        this.uploadRecord.onBackupProgress(record);
    }

    /**
     * Both directory keys fall back to an empty string when the user or the field is missing, so
     * callers never receive null.
     */
    private String getLocalDirectoryPath() {
        String localDir = "";
        try {
            String local = this.session.user.extra;
            localDir = local != null ? local : "";
        } catch (Exception e) {
        }
        return localDir;
    }

    public final String getRemoteDirectoryPath() {
        try {
            String remote = this.session.user.qid;
            return remote != null ? remote : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds root + bucket + "/" + MediaFiles.getFileName(localPath); e.g. bucket "Camera" and
     * name "v.mp4" give VIDEO_ROOT + "Camera/v.mp4". A null bucket name is appended as the text
     * "null".
     */
    public String buildRemotePath(boolean isVideo, String bucketName, String localPath) {
        String type = isVideo ? AlbumNameFormatter.VIDEO_ROOT : AlbumNameFormatter.IMAGE_ROOT;
        String localName = MediaFiles.getFileName(localPath);
        return type + bucketName + "/" + localName;
    }

    private SQLiteDatabase getWritableDatabase() {
        return this.session.dbHelper.getWritableDatabase();
    }

    /**
     * The old task is marked destroyed before the reference is dropped, so its thread can stop at
     * a later isDestroyed check.
     */
    public final void cancelScanTask() {
        if (this.scanTask != null) {
            this.scanTask.markDestroyed();
        }
        this.scanTask = null;
    }

    public void addUploadListener(final BackupListener listener) {
        this.uploadRecord.addListener(listener);
    }

    public void removeUploadListener(BackupListener listener) {
        this.uploadRecord.removeListener(listener);
    }

    public void clearUploadListeners() {
        this.uploadRecord.clearListeners();
    }

    @Override
    public void release() {
        // Under lock, so a start or stop already running on the backup thread ends its database
        // transaction before the session's database is closed after this.
        synchronized (lock) {
            NetworkMonitor.getInstance().removeListener(this);
            PowerMonitor.removeListener(this);
            this.clearUploadListeners();
            super.release();
        }
    }

    @Override
    public void onInit(Context context, String configInfo) {
        this.getTransferCallback().startBackup();
    }

    /**
     * Stops only when the pause-on-low-power setting is on and the battery is low, then tells
     * listeners the backup ended.
     */
    @Override
    public void onBatteryChanged(float percent) {
        if (conditions.isPowerSaveOn() && PowerMonitor.isLowBattery()) {
            this.getTransferCallback().stopBackup();
            this.uploadRecord.onBackupEnd();
        }
    }

    @Override
    public void stopBackup() {
        postIfAlive(new Runnable() {
            @Override
            public void run() {
                finishUpload();
            }
        });
    }

    /**
     * Pausing comes first, so the stored paused flag is set even if a later step throws; any
     * exception is printed and swallowed inside the lock.
     */
    public final void finishUpload() {
        synchronized (lock) {
            try {
                // 0> 暂停上传
                this.conditions.setUploadPaused(true);

                // 1> 中断可能存在的扫描任务
                this.cancelScanTask();

                // 2> 清空之前已排队的任务
                this.flushJobs();

                // 3> 汇报备份状态
                this.recordCompletion();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startBackup() {
        // Exceptions from startUpload are dropped, so a failed start sends no callback.
        postIfAlive(new Runnable() {
            @Override
            public void run() {
                try {
                    startUpload();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * When conditions fail, this calls finishUpload, which takes lock again; Java monitors are
     * reentrant, so the nested synchronized block does not deadlock.
     */
    public final void startUpload() {
        synchronized (lock) {
            if (this.conditions.canBackup()) {
                this.conditions.setUploadPaused(false);
                // the upload engine waits for start() (it loads the jobs stored by an earlier run)
                start();

                BackupSettings settings = new BackupSettings();
                settings.enabled = this.conditions.isBackupVideo();
                settings.wifiOnly = false;
                settings.paths = MediaPaths.readStoredPaths();

                // Any earlier scan is cancelled before the new one is stored, so at most one scan
                // task is referenced at a time.
                cancelScanTask();
                this.scanTask = new BackupScanTask(settings);
                this.scanTask.startThread();
            } else {
                this.finishUpload();
            }
        }
    }

    /**
     * 是否存在等待上传的记录
     */
    public boolean hasPendingItems() {
        // True only when the uploader is alive and its job queue is running with at least one
        // failure; e.g. running with failCount 2 gives true, while a stopped queue gives false.
        if (!this.isDestroyed()) {
            if (this.jobQueue != null && this.jobQueue.running && this.jobQueue.failCount > 0) return true;
        }
        return false;
    }

    @Override
    public int getPriority() {
        return 1;
    }


    public final NoOpJobListener uploadListener = new NoOpJobListener() {

        @Override
        public void onQueued(UploadQueue queue) {
            uploadRecord.onBackupPrepared(queue); // 表明本次扫描结果
            // A queue with no blocks total or done is only reported, with no completion check.
            if (queue.blockTotal + queue.blockDone == 0) {
                return;
            }

            // 正在上传
            if (queue.jobIds.size() > 0) {
                return;
            }

            // Even with no job ids in the queue, completion still waits until the database holds
            // no inactive tasks for this account's local directory.
            List<UploadJobInfo> inactiveTasks = jobDao.queryInactiveTasks(getWritableDatabase(), getLocalDirectoryPath());

            // Tasks remain
            if (!(inactiveTasks == null || inactiveTasks.isEmpty())) {
                return;
            }

            // Only when all three checks pass is the success flag set and ACTION_UPLOAD_FINISHED
            // broadcast locally.
            conditions.markUploadDone();

            // 本轮上传结束
            Intent intent = new Intent();
            intent.setAction("ACTION_UPLOAD_FINISHED");
            LocalBroadcastManager.getInstance(SdkConfig.getContext()).sendBroadcast(intent);
        }

        @Override
        public void onBackupResult(UploadJobInfo job) {
            recordUploadProgress();
            uploadRecord.onBackupResult(job);
        }


        @Override
        public void onStopped() {
            recordUploadProgress();
        }

        @Override
        public void onFailed(UploadJobInfo job, Throwable error) {
            // Each failed job notifies listeners with its error and sends a local
            // ACTION_UPLOAD_FAILURE broadcast that carries no job data.
            uploadRecord.onBackupError(error);

            Intent intent = new Intent();
            intent.setAction("ACTION_UPLOAD_FAILURE");
            LocalBroadcastManager.getInstance(SdkConfig.getContext()).sendBroadcast(intent);
        }

    };

}
