/*
 * Runs a per-user download queue that keeps jobs and their blocks in SQLite through TaskDao and
 * mirrors them in a DownloadCache holding loaded jobs (tasks) and running work (activeItems). New
 * nodes are inserted as status-500 jobs on a background runnable. Each main-loop pass moves
 * pending rows into free queue slots, then launches workers. A stage-0 job runs FetchInfoStep,
 * startJob stores its blocks and sets stage 1010, DownloadBlockStep fetches the blocks, and
 * finishDownload verifies the hash, renames the ".tmp" file and sets status 10000. Worker results
 * arrive as messages 2000–2102, and failures all end in onDownloadFailed, which retries, marks an
 * error or stops every job.
 */
package app.download.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.text.TextUtils;

import app.async2.Disposable;
import app.async2.ErrorCodes;
import app.async2.io.FileCleaner;
import app.backup.BackupMarker;
import app.backup.UserSession;
import app.cloud.transfer.BaseUploadManager;
import app.common.dialog.ApiException;
import app.common.dialog.ApiException2;
import app.common.dialog.AppUtils;
import app.common.dialog.FileHashUtils;
import app.common.dialog.MediaFiles;
import app.common.dialog.UnstableNetworkException;
import app.common.util.IoUtils;
import app.download.db.TaskDao;
import app.log.LogHelper;
import app.manager.GlobalManager;
import app.net.api.ServerResponseException;
import app.net.api.error.detail.ApiErrorException;
import app.net.api.error.detail.ReloginRequiredException;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import transport.listener.GlobalListener;
import transport.listener.ListenerHub;
import transport.listener.TaskListener;
import transport.step.DownloadBlockStep;
import transport.step.FetchInfoStep;
import transport.step.TransferStep;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own DownloadCallback, so worker steps are constructed with this instance and report
 * back through handleMessage on the manager's message handler.
 */
public class DownloadManager extends BaseUploadManager<DownloadCallback> implements DownloadCallback {
    /**
     * Reads and writes job rows and block rows. release sets it to null, so no other method may
     * run after release.
     */
    public TaskDao jobStore;
    /**
     * The same activeItems collection holds both job objects (while FetchInfoStep runs) and block
     * objects (while DownloadBlockStep runs). shouldWait, scheduleWorkers and countBlocksOf all
     * read it.
     */
    public DownloadCache queue = new DownloadCache();
    /**
     * After queue contents or statuses change, this class calls listeners.onCancel() as its
     * general notification, for example after adding, pausing, cancelling, retrying or stopping
     * jobs.
     */
    public final ListenerHub listeners = new ListenerHub();

    public DownloadManager(UserSession session, String dbName) {
        super(dbName, session, 8);
        // The DAO is opened with the same database name that is passed to the base manager.
        this.jobStore = new TaskDao(dbName);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Class<DownloadCallback> getInterfaceClass() {
        return DownloadCallback.class;
    }

    /**
     * Loading comes first because scheduleWorkers only looks at jobs already in queue.tasks.
     */
    @Override
    public void runMainLoop() {
        LogHelper.debugWithTag("downloader", "## main loop");
        loadJobsFromDb();
        scheduleWorkers();
        LogHelper.debugWithTag("downloader", "Job queue size: " + this.queue.tasks.size()
                + ", worker queue size: " + this.queue.activeItems.size());
    }

    /**
     * The insert runs on the executor used by submit. Because onAddJobFinished sits in the finally
     * block, it runs even when execute throws, but only if the task object was constructed. The
     * last argument becomes the job type that getTargetFile uses to pick the download directory.
     */
    public void addJobs(final List<NodeModel> files, final boolean replace, final String tag, final int progress) {
        submit(new Runnable() {
            @Override
            public void run() {
                AddJobTask task = null;
                try {
                    task = new AddJobTask(files, replace, tag, progress);
                    task.execute();
                } finally {
                    if (task != null) {
                        onAddJobFinished(task);
                    }
                }
            }
        });
    }

    /**
     * A Disposable, so that a destroyed manager can cut the insert short between steps.
     */
    public class AddJobTask extends Disposable<Void> {
        public List<NodeModel> files;
        public String tag;
        public boolean replace;
        public int type;

        public AddJobTask(List<NodeModel> files, boolean replace, String tag, int type) {
            this.files = files;
            this.replace = replace;
            this.type = type;
            this.tag = tag;
        }

        public Void execute() {
            // Destruction is checked before and after the insert, so no listeners, marker or
            // scheduling run for a destroyed manager.
            if (isDestroyed()) {
                return null;
            }
            LogHelper.logFormatted("downloader", "添加 " + files.size() + " 个文件到下载队列。");
            SQLiteDatabase db = getDatabase();
            DownloadManager.this.addDownloadJobs(this, db, files, replace, tag, type);
            if (isDestroyed()) {
                return null;
            }
            listeners.onCancel();
            SDKUser user = GlobalManager.getSession().user;
            // After each successful batch, writes a marker keyed by the session user's qid and
            // extra values.
            BackupMarker.writeMarker(user.qid, user.extra);
            scheduleWork();
            return null;
        }
    }

    public final boolean addDownloadJobs(Disposable<?> context, SQLiteDatabase db, List<NodeModel> files, boolean replace, String nid, int type) {
        // Insert a job for each node not queued yet; returns true if every node was already downloaded unchanged.
        if (context.isDestroyed()) {
            return false;
        }
        LogHelper.markStart("addDownloadStep2");
        // Holds the ids of finished jobs whose local file still matches the node. Those rows are
        // not inserted again; only their finish time is refreshed.
        ArrayList skippedSaved = new ArrayList();
        // Holds the ids of unfinished jobs that already exist for the node. These are requeued
        // through refreshJob rather than inserted a second time.
        ArrayList deDuplicated = new ArrayList();
        try {
            db.beginTransaction();
            int idx = 0;
            for (NodeModel node : files) {
                if (context.isDestroyed()) {
                    break;
                }
                String nodeNid = node.nid;
                DownloadJobInfo existing = this.jobStore.queryTaskByKey(db, nodeNid, node.filePath, type);
                File target = getTargetFile(node, type);
                boolean needSave = true;
                // An existing row counts as the same job only if its remote path matches and its
                // local file is the target path or that path plus ".tmp". For example, with target
                // /d/a.jpg, a row holding /d/a.jpg.tmp matches.
                if (existing != null && TextUtils.equals(node.filePath, existing.remoteFile) && !TextUtils.isEmpty(existing.localFile) && (existing.localFile.equals(target.getAbsolutePath()) || existing.localFile.equals(target.getAbsolutePath() + ".tmp"))) {
                    boolean finished = existing.status == 10000;
                    if (!finished) {
                        deDuplicated.add(Long.valueOf(existing.id));
                        needSave = false;
                    } else {
                        // A finished file is treated as unchanged only when its size on disk, its
                        // modify time and its version all equal the node's. If any of them
                        // differs, the old finished row is deleted by nid and a fresh job is
                        // inserted.
                        if (node.countSize == new File(existing.localFile).length() && TextUtils.equals(String.valueOf(node.modifyTime), existing.fileModifyTime) && existing.version.equals(String.valueOf(node.version))) {
                            skippedSaved.add(Long.valueOf(existing.id));
                            needSave = false;
                        } else {
                            this.jobStore.deleteFinishedByNid(db, node.nid);
                        }
                    }
                }
                if (needSave) {
                    // The canonical path is preferred and the absolute path is the fallback. The
                    // ".tmp" suffix makes the download write to a temporary file that
                    // finishDownload later renames.
                    String targetPath = null;
                    try {
                        targetPath = target.getCanonicalPath();
                    } catch (IOException e) {
                        targetPath = target.getAbsolutePath();
                    }
                    targetPath = targetPath + ".tmp";
                    if (!target.isDirectory()) {
                        // lastIndexOf(".") finds the dot of the ".tmp" just appended, so
                        // folderName is the final target path without the suffix.
                        String folderName = targetPath.substring(0, targetPath.lastIndexOf("."));
                        GlobalManager.getInstance().getAccountHolder().removeStaleFile(folderName);
                    }
                    this.jobStore.insertJob(db, node, replace, targetPath, type);
                    // The new job is recorded as 500 in the per-nid code map, and its size is
                    // added to the queue totals.
                    this.queue.setErrorCode(node.nid, 500);
                    this.queue.adjustTotals(node.countSize, 0L, true);
                }
                idx++;
                if (idx % 300 == 0) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.beginTransaction();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        LogHelper.debugWithTag("addDownloadStep2", "\n## doAddDownloadJobStep21, time taken: " + LogHelper.elapsedMillis("addDownloadStep2"));
        // Requeueing and finish-time updates run in their own transactions, after the insert
        // transaction has ended.
        if (deDuplicated.size() > 0) {
            db.beginTransaction();
            try {
                Iterator it = deDuplicated.iterator();
                while (it.hasNext()) {
                    Long id = (Long) it.next();
                    if (context.isDestroyed()) {
                        break;
                    }
                    refreshJob(id.longValue());
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        if (skippedSaved.size() > 0) {
            db.beginTransaction();
            try {
                Iterator skippedIterator = skippedSaved.iterator();
                while (skippedIterator.hasNext()) {
                    Long jobId = (Long) skippedIterator.next();
                    if (context.isDestroyed()) {
                        break;
                    }
                    this.jobStore.updateFinishTime(db, jobId.longValue(), System.currentTimeMillis());
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // True only when every node was skipped as already downloaded. An empty list also returns
        // true (0 == 0), while a destroyed context gives false at the start and usually gives
        // false mid-loop.
        return files.size() == skippedSaved.size();
    }

    /**
     * Returns false, meaning the job may be scheduled, only for status 1 or 500 when the job
     * itself is not active and fewer than maxConcurrency of its blocks are active. For example,
     * with maxConcurrency 3 and 2 active blocks, it returns false.
     */
    public final boolean shouldWait(DownloadJobInfo job, int maxConcurrency) {
        if (job.status == 1 || job.status == 500) {
            if (this.queue.activeItems.contains(job)) {
                return true;
            }
            if (this.queue.countBlocksOf(job.id) < maxConcurrency) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void removeJob(long id) {
        // The cached instance is preferred so that cache adjustments act on the live object. If
        // neither the cache nor the database has the job, cancelJob returns without doing
        // anything.
        SQLiteDatabase conn = getDatabase();
        DownloadJobInfo job = this.queue.findTaskById(id);
        if (job == null) {
            job = this.jobStore.queryTask(conn, id);
        }
        cancelJob(job);
    }

    @Override
    public void removeJobs(List<Long> ids, boolean deleteFile) {
        // Batch delete job rows and optionally local files/media entries.
        SQLiteDatabase db = getDatabase();
        List<Long> chunk = new ArrayList<>();
        int idx = 0;
        int total = ids.size();
        // The continue keeps filling the chunk until it holds 300 ids or the last id is reached.
        // For 650 ids, this yields chunks of 300, 300 and 50, each processed in one transaction.
        while (idx < total) {
            chunk.add(ids.get(idx));
            idx++;
            if (idx % 300 != 0 && idx < total) {
                continue;
            }
            List<DownloadJobInfo> jobs = this.jobStore.queryTasksByIds(db, chunk);
            db.beginTransaction();
            try {
                for (DownloadJobInfo job : jobs) {
                    try {
                        this.jobStore.deleteBlocksByJobId(db, job.id);
                        this.jobStore.deleteById(db, job.id);
                    } finally {
                        // Only jobs with status 1 or 500 were counted in the queue totals, so only
                        // they are subtracted.
                        if (job.status == 1 || job.status == 500) {
                            this.queue.adjustForTask(job, false);
                            this.queue.setErrorCode(job.nid, -1);
                        }
                        this.queue.setTaskStatus(job.id, 1000);
                        // An unfinished job always loses its partial file. A finished job's file
                        // is removed only when deleteFile is set.
                        if (job.status != 10000 || deleteFile) {
                            FileCleaner.deleteFile(job.localFile);
                            MediaFiles.deleteMediaEntry(job.localFile, this.session.resolver);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            chunk.clear();
        }
        loadProgress();
        this.listeners.onCancel();
        scheduleWork();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Messages the base manager handles are consumed there. For the codes below, obj is an
        // Object[] holding the job, then the block and/or the error.
        if (super.handleMessage(message)) {
            return true;
        }
        Object[] args = (Object[]) message.obj;
        switch (message.what) {
            // 2000 starts a job after its info fetch. If startJob throws, the error takes the same
            // path as a job-level failure.
            case 2000:
                try {
                    startJob((DownloadJobInfo) args[0]);
                } catch (Throwable e) {
                    onDownloadFailed((DownloadJobInfo) args[0], null, e);
                    scheduleWork();
                }
                return true;
            case 2001:
                onBlockDownloaded((DownloadJobInfo) args[0], (DownloadBlock) args[1]);
                return true;
            // 2100 and 2102 are job-level failures with no block. finishDownload sends 2102 when
            // the hash check fails.
            case 2100:
            case 2102:
                onDownloadFailed((DownloadJobInfo) args[0], null, (Throwable) args[1]);
                scheduleWork();
                return true;
            // 2101 is a block-level failure that carries the block, so onDownloadFailed can also
            // drop that block from activeItems.
            case 2101:
                onDownloadFailed((DownloadJobInfo) args[0], (DownloadBlock) args[1], (Throwable) args[2]);
                scheduleWork();
                return true;
            default:
                return false;
        }
    }

    public void startJob(DownloadJobInfo job) {
        // The job was placed in activeItems while FetchInfoStep ran. Removing it frees the slot
        // before anything else happens.
        this.queue.activeItems.remove(job);
        scheduleWork();
        SQLiteDatabase db = GlobalManager.getSession().dbHelper.getWritableDatabase();
        // A job with no blocks is treated as an empty file: prepareTargetFile creates it and posts
        // the finish directly.
        if (job.blocks.isEmpty()) {
            prepareTargetFile(db, job);
            return;
        }
        if (job.isTerminalStatus()) {
            return;
        }
        job.totalBlock = job.blocks.size();
        job.progress = 0;
        db.beginTransaction();
        try {
            // Status 1, stage 1010, progress 0 and the block rows are written in one transaction,
            // so a stage-1010 row always has its blocks for loadJobsFromDb to reload.
            this.jobStore.updateTaskFields(db, job, 1, 1010, 0);
            this.jobStore.insertBlocks(db, job.blocks, job.id);
            db.setTransactionSuccessful();
            this.listeners.onStart(job);
        } finally {
            db.endTransaction();
        }
        job.stage = 1010;
        job.status = 1;
        job.displayProgress = 0;
        this.listeners.onResume(job);
    }

    public void onBlockDownloaded(DownloadJobInfo job, DownloadBlock block) {
        LogHelper.debugWithTag("downloader", "\n## Step 3: Block downloaded " + block);
        this.queue.activeItems.remove(block);
        scheduleWork();
        if (job.isTerminalStatus()) {
            return;
        }
        int done = job.progress + 1;
        // The first 5% is reserved and the blocks fill the remaining 95. With totalBlock 4, after
        // the first block (done = 1) the value is 1/4*95+5 = 28.75, stored as 28. When done
        // reaches 4, it is 100.
        int percentage = (int) ((float) done / job.totalBlock * 95.0f + 5.0f);
        SQLiteDatabase database = GlobalManager.getSession().dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            this.jobStore.updateProgress(database, job.id, done, percentage);
            // The block's row is looked up by its blockStart value and set to status 2.
            this.jobStore.updateTaskStatus(database, block.blockStart, 2);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        block.downloaded = 0L;
        block.status = 2;
        job.progress++;
        job.displayProgress = percentage;
        this.queue.addDownloaded(block.blockSize);
        this.listeners.onResume(job);
        // Only the call for the last block continues on to posting the finish.
        if (job.progress < job.totalBlock) {
            return;
        }
        LogHelper.debugWithTag("downloader", "\n## Step 3: All blocks downloaded, job finished " + job);
        postDownloadFinished(database, job);
    }

    /**
     * finishDownload runs on the executor instead of the message thread. scheduleWork is called
     * right away, without waiting for the finish to run.
     */
    public final void postDownloadFinished(final SQLiteDatabase database, final DownloadJobInfo job) {
        submit(new Runnable() {
            @Override
            public void run() {
                finishDownload(database, job);
            }
        });
        scheduleWork();
    }

    public final void finishDownload(SQLiteDatabase database, DownloadJobInfo job) {
        // The flag is cleared only when the hash check fails, so a job already being finished is
        // not finished a second time.
        if (job.finished) {
            return;
        }
        job.finished = true;
        File localFile = new File(job.localFile);
        try {
            // A job whose scid is in this list skips hash verification. When the list is null,
            // every job is verified.
            List<String> list = TransferStep.skippedHashes;
            if (list == null || !list.contains(job.scid)) {
                String hash = FileHashUtils.computeHash(localFile);
                // An empty or mismatched hash deletes the file and throws. The catch turns this
                // into message 2102, so the failure ends in onDownloadFailed.
                if (TextUtils.isEmpty(hash) || !hash.equalsIgnoreCase(job.fileHash)) {
                    localFile.delete();
                    throw new ApiException2("download fail: file hash error");
                }
            }
        } catch (Exception e) {
            job.finished = false;
            sendMessage(2102, job, e);
            return;
        }
        String targetPath = job.localFile;
        // The final path is the stored path without its ".tmp" suffix. For example, /d/a.jpg.tmp
        // becomes /d/a.jpg.
        if (job.localFile.endsWith(".tmp")) {
            targetPath = job.localFile.substring(0, job.localFile.lastIndexOf(".tmp"));
        }
        database.beginTransaction();
        try {
            // Writes status 10000, stage 1020 and the finish time. The row is committed with the
            // final path before the file is renamed on disk.
            this.jobStore.updateProgressFields(database, job.id, 10000, 1020, -1, -1, null, System.currentTimeMillis());
            this.jobStore.updateLocalFile(GlobalManager.getSession().dbHelper.getWritableDatabase(), job.id, targetPath);
            this.jobStore.deleteBlocksByJobId(database, job.id);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        this.queue.setTaskStatus(job.id, 10000);
        localFile.renameTo(new File(targetPath));
        try {
            // Sets the file's modified time from fileModifyTime parsed as a long. A value that
            // does not parse is ignored.
            new File(targetPath).setLastModified(Long.parseLong(job.fileModifyTime));
        } catch (Exception e2) {
        }
        job.localFile = targetPath;
        job.stage = 1020;
        DownloadCache downloadCache = this.queue;
        // A finish moves one count from failCount (set to the pending total in setProcessing) to
        // blockTotal. onDownloadFailed moves one to blockDone instead.
        downloadCache.blockTotal++;
        downloadCache.failCount--;
        this.queue.setErrorCode(job.nid, job.status);
        MediaFiles.rescanMediaFile(job.localFile, GlobalManager.getAppInstance().getContentResolver());
        this.listeners.onResume(job);
        this.listeners.onStop(job);
        this.listeners.onCancel();
        scheduleWork();
        LogHelper.logFormatted("downloader", "下载结束: " + job.remoteFile + ", 本地文件 " + job.localFile);
    }

    public void removeJobListener(TaskListener jobListener) {
        this.listeners.removeTaskListener(jobListener);
    }

    public void removeStateListener(GlobalListener stateListener) {
        this.listeners.removeGlobalListener(stateListener);
    }

    @Override
    public void release() {
        // Afterwards queue and jobStore are null, and getQueue returns null.
        super.release();
        this.queue.activeItems.clear();
        this.queue.tasks.clear();
        this.queue.stop();
        this.queue = null;
        this.jobStore = null;
        resetListeners();
        clearListeners();
    }

    @Override
    public void pauseAll() {
        super.pauseAll();
        try {
            // Puts every queued and running job into status 1000. An exception here is printed and
            // not rethrown.
            restartAll(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearListeners() {
        this.listeners.clearTaskListeners();
    }

    @Override
    public void restartAll(int type) {
        // Every cached job gets the given status and the in-memory queue is emptied. In the
        // database, this user's rows with status 500 or 1 move to that status; refilling happens
        // later through loadJobsFromDb.
        this.queue.setAllStatus(type);
        this.queue.tasks.clear();
        this.queue.activeItems.clear();
        this.queue.reset();
        SQLiteDatabase database = getDatabase();
        String userId = getUserId();
        this.jobStore.updateStatusByEidAndStatuses(database, userId, type, 500, 1);
        loadProgress();
        this.listeners.onCancel();
        scheduleWork();
    }

    public void addStateListener(GlobalListener stateListener) {
        this.listeners.addGlobalListener(stateListener);
    }

    public void resetListeners() {
        this.listeners.clearGlobalListeners();
    }

    public void loadJobsFromDb() {
        SQLiteDatabase database = getDatabase();
        // Returns without changes if the database is closed or no user id is set (getUserId gives
        // "" in that case).
        if (!database.isOpen()) {
            return;
        }
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Cursor c = this.jobStore.queryCursorByNid(database, userId);
        try {
            // The cursor's row count drives whether the queue is marked running or finished.
            setProcessing(database, c.getCount());
            if (!hasFreeSlot()) {
                return;
            }
            boolean hasNewTasks = false;
            // Rows are read only while the queue stays under the network limit, so later rows wait
            // for a later pass.
            while (c.moveToNext() && hasFreeSlot()) {
                DownloadJobInfo job = this.jobStore.readTask(c);
                if (job.status == 500) {
                    // Pending jobs have their local file checked first. The result can be a reset
                    // job or null if the row is gone.
                    job = ensureTargetFile(database, job);
                }
                if (job != null) {
                    if (!this.queue.hasTask(job.id)) {
                        // A pending job is promoted to status 1 in both the database and the code
                        // map. A job already at status 1 was running when an earlier pass ended
                        // and is resumed as is.
                        if (job.status == 500) {
                            this.jobStore.updateStatusAndStage(database, job.id, 1, -1);
                            job.status = 1;
                            this.queue.setErrorCode(job.nid, 1);
                            LogHelper.logFormatted("downloader", "开始下载  " + job.remoteFile + ", 文件大小  " + job.fileSize);
                        } else if (job.status == 1) {
                            LogHelper.logFormatted("downloader", "开始下载  " + job.remoteFile + ", 文件大小  " + job.fileSize + " 。文件下载之前异常结束。" + "stage=" + job.stage);
                        }
                        // Jobs past the info stage get their block list reloaded from the
                        // database, so scheduleWorkers only submits blocks whose status is still
                        // 0.
                        if (job.stage >= 1010) {
                            List<DownloadBlock> blocks = this.jobStore.queryBlocksByJobId(database, job.id);
                            synchronized (job.blocks) {
                                job.blocks.clear();
                                job.blocks.addAll(blocks);
                            }
                        }
                        this.queue.tasks.add(job);
                        hasNewTasks = true;
                    }
                }
            }
            if (hasNewTasks) {
                this.listeners.onCancel();
            }
        } catch (Exception e) {
            // Errors while loading are only printed. The cursor is closed in every case.
            e.printStackTrace();
        } finally {
            IoUtils.close(c);
        }
    }

    public final void setProcessing(SQLiteDatabase db, int pendingCount) {
        // Acts only on a change between running and idle. For example, while the queue is running,
        // a count of 5 just sets failCount to 5.
        boolean active = pendingCount != 0;
        if (active != this.queue.running) {
            if (active) {
                this.queue.start();
                this.queue.failCount = pendingCount;
                // On becoming active, totals for this user are loaded, the code map is rebuilt,
                // listeners are told, and the thread sleeps 1 second.
                this.queue.loadTotals(db, this.jobStore, getUserId());
                loadProgress();
                LogHelper.logFormatted("downloader", "开始处理下载任务，共" + pendingCount + "个文件。");
                this.listeners.onComplete();
                AppUtils.sleepQuietly(1000L);
                return;
            }
            // On becoming idle, a stopped copy of the cache is made first so that onBegin receives
            // the final totals rather than the state after stop.
            DownloadCache snapshot = new DownloadCache();
            snapshot.copyFrom(this.queue);
            snapshot.running = false;
            this.queue.stop();
            this.listeners.onBegin(snapshot);
            LogHelper.logFormatted("downloader", "下载队列处理完毕。");
            return;
        }
        this.queue.failCount = pendingCount;
    }

    public final void loadProgress() {
        submit(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                SQLiteDatabase conn = DownloadManager.this.getDatabase();
                String uid = DownloadManager.this.getUserId();
                // Column 0 is read as the nid and column 1 as the code. The map is built outside
                // the lock, then errorCodes is cleared and refilled under the map's own lock.
                Cursor c = DownloadManager.this.jobStore.queryUnfinished(conn, uid);
                Map<String, Integer> errorMap = new HashMap<>();
                try {
                    while (c.moveToNext() && !DownloadManager.this.isDestroyed()) {
                        String nid = c.getString(0);
                        int errorCode = c.getInt(1);
                        errorMap.put(nid, Integer.valueOf(errorCode));
                    }
                } finally {
                    IoUtils.close(c);
                }
                synchronized (DownloadManager.this.queue.errorCodes) {
                    DownloadManager.this.queue.errorCodes.clear();
                    DownloadManager.this.queue.errorCodes.putAll(errorMap);
                }
            }
        });
    }

    public final boolean hasFreeSlot() {
        // The maximum number of loaded jobs comes from the current network state, so the limit can
        // differ between passes.
        return this.queue.tasks.size() < NetworkMonitor.getState().getMaxJobs();
    }

    public void scheduleWorkers() {
        SQLiteDatabase conn = getDatabase();
        if (!conn.isOpen()) {
            return;
        }
        int maxTaskCount = NetworkMonitor.getState().getMaxJobs();
        int maxPerJob = NetworkMonitor.getState().getBlocksPerJob();
        int beforeCount = this.queue.activeItems.size();
        // Total running work is capped at maxJobs times blocksPerJob. For example, 3 jobs at 4
        // blocks each allow 12 active items; at 12 or more, nothing is launched.
        if (beforeCount >= maxTaskCount * maxPerJob) {
            LogHelper.debugWithTag("downloader", "Max block downloader running, do nothing");
            return;
        }
        synchronized (this.queue.tasks) {
            for (DownloadJobInfo task : this.queue.tasks) {
                if (!shouldWait(task, maxPerJob)) {
                    // A stage-0 job runs its info fetch, and the job itself goes into activeItems
                    // so shouldWait holds it back on the next pass.
                    if (task.stage == 0) {
                        submit(new FetchInfoStep(task, this));
                        this.queue.activeItems.add(task);
                    } else if (task.stage == 1010) {
                        // A file of size 0 has no blocks to fetch, so it is finished immediately.
                        if (task.fileSize == 0) {
                            prepareTargetFile(conn, task);
                        } else {
                            int downloaded = 0;
                            synchronized (task.blocks) {
                                for (DownloadBlock block : task.blocks) {
                                    if (block.status == 2) {
                                        downloaded++;
                                    } else if (block.status == 0 && !this.queue.activeItems.contains(block)) {
                                        submit(new DownloadBlockStep(task, block, this));
                                        this.queue.activeItems.add(block);
                                        if (this.queue.countBlocksOf(task.id) >= maxPerJob) {
                                            break;
                                        }
                                    }
                                }
                                // Finishes a job whose blocks are all status 2 without
                                // onBlockDownloaded having finished it, such as one reloaded from
                                // the database. A job that is already finishing is skipped by its
                                // finished flag.
                                if (downloaded >= task.totalBlock) {
                                    this.jobStore.updateProgress(conn, task.id, task.totalBlock, 100);
                                    task.progress = task.totalBlock;
                                    task.displayProgress = 100;
                                    postDownloadFinished(conn, task);
                                }
                            }
                        }
                    }
                }
            }
        }
        int afterCount = this.queue.activeItems.size();
        if (afterCount != beforeCount) {
            LogHelper.debugWithTag("downloader", "Launched " + (afterCount - beforeCount) + " new download worker");
        }
    }

    public File getTargetFile(NodeModel file, int mode) {
        File targetFile;
        // Mode 2 places files by file name alone in the mode-2 directory. Other modes use the
        // node's download path under that mode's directory.
        if (mode == 2) {
            targetFile = resolveInDir(getDownloadDir(2), file.getFileName());
        } else {
            String relativePath = file.getDownloadPath();
            targetFile = resolveInDir(getDownloadDir(mode), relativePath);
        }
        return targetFile;
    }

    /**
     * Canonical paths are compared so that a child such as "../x" that resolves outside baseDir
     * throws ApiException2. Adding the separator stops "/data/dl" from accepting "/data/dl2/x".
     * The base directory itself is accepted.
     */
    private static File resolveInDir(File baseDir, String child) {
        File candidate = new File(baseDir, child);
        try {
            String basePath = baseDir.getCanonicalPath();
            String candidatePath = candidate.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (candidatePath.equals(basePath) || candidatePath.startsWith(prefix)) {
                return candidate;
            }
        } catch (IOException e) {
            throw new ApiException2(e);
        }
        throw new ApiException2("download fail: invalid file path");
    }

    public final DownloadJobInfo ensureTargetFile(SQLiteDatabase db, DownloadJobInfo job) {
        File localFile = new File(job.localFile);
        // A file whose length differs from the expected size is deleted, including a partial one,
        // so such a job restarts from scratch.
        if (localFile.length() != job.fileSize) {
            localFile.delete();
        }
        String resolved = MediaFiles.resolveLocalPath(job.localFile);
        // A file that exists at full size leaves the job unchanged.
        if (!localFile.exists()) {
            this.queue.adjustForTask(job, false);
            db.beginTransaction();
            try {
                this.jobStore.deleteBlocksByJobId(db, job.id);
                boolean invalidName = false;
                // Checks whether the stored path can be created. If it cannot, the row is reset to
                // the path from MediaFiles.resolveLocalPath instead.
                try {
                    invalidName = !localFile.createNewFile();
                    localFile.delete();
                } catch (Exception e) {
                    invalidName = true;
                }
                String newPath = invalidName ? resolved : job.localFile;
                this.jobStore.resetTask(db, job.id, newPath);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // The reset row is read back and added to the totals again. The result is null if the
            // row no longer exists.
            DownloadJobInfo refreshed = this.jobStore.queryTask(db, job.id);
            if (refreshed != null) {
                this.queue.adjustForTask(refreshed, true);
            }
            return refreshed;
        }
        return job;
    }

    public final void prepareTargetFile(SQLiteDatabase db, DownloadJobInfo job) {
        try {
            File target = new File(job.localFile);
            // Creates the parent directories and an empty file before finishing, so the hash check
            // in finishDownload runs on an existing file. Errors are rethrown wrapped in
            // ApiException2.
            target.getParentFile().mkdirs();
            target.createNewFile();
            job.localFile = target.getAbsolutePath();
            this.queue.setErrorCode(job.nid, 1);
            postDownloadFinished(db, job);
        } catch (Exception e) {
            throw new ApiException2(e);
        }
    }

    /**
     * Returns true when every job was stopped. ApiException code 120 is left to onDownloadFailed,
     * which marks only the one job. Any other ApiException stops all jobs.
     */
    public boolean handleFatalError(Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;
            if (apiException.errorCode == 120) {
                return false;
            }
            LogHelper.logFormatted("downloader", "IO错误，将会停止所有任务." + throwable);
            return stopAllJobs(apiException.errorCode, apiException.errorMessage);
        }
        int code = ErrorCodes.getErrorCode(throwable);
        String message = ErrorCodes.getErrorMessage(throwable);
        if (ErrorCodes.isCode32050(code)) {
            LogHelper.logFormatted("downloader", "会员已过期，将会停止所有任务." + throwable);
            return stopAllJobs(code, message);
        } else if (ErrorCodes.isLoginErrorCode(code)) {
            LogHelper.logFormatted("downloader", "空间不足，将会停止所有任务." + throwable);
            return stopAllJobs(code, message);
        } else {
            // Errors that match neither code set are checked by walking their cause chain.
            return handleGenericError(throwable);
        }
    }

    public final boolean handleGenericError(Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        // Walks the cause chain recursively, rewrapping the network layer's ReloginRequiredException with code
        // 2008. A chain without an ApiErrorException returns false.
        if (throwable instanceof ReloginRequiredException) {
            throwable = new ApiErrorException(2008, ((ReloginRequiredException) throwable).getErrorMessage());
        }
        if (throwable instanceof ApiErrorException) {
            ServerResponseException error = (ApiErrorException) throwable;
            stopAllJobs(error.getCode(), error.getErrorMessage());
            // After stopping all jobs, the exception is also passed to the global handler.
            GlobalManager.getInstance().handleThrowable(throwable);
            return true;
        }
        return handleGenericError(throwable.getCause());
    }

    public File getDownloadDir(int mode) {
        return this.session.userDirs.getDirByType(1, mode);
    }

    /**
     * Never returns null. A missing user, a null value or any exception gives "", which
     * loadJobsFromDb treats as no user.
     */
    public final String getUserId() {
        String nid = "";
        try {
            nid = this.session.user.extra;
            if (nid == null) {
                nid = "";
            }
        } catch (Exception e) {
        }
        return nid;
    }

    public final SQLiteDatabase getDatabase() {
        return this.session.dbHelper.getWritableDatabase();
    }

    /**
     * Requeues the job, then notifies listeners and schedules work so the queue can pick it up.
     */
    @Override
    public void retryJob(long id) {
        refreshJob(id);
        this.listeners.onCancel();
        scheduleWork();
    }

    public final void refreshJob(long id) {
        // A cached job is moved back to 500 only from status 1010 or 1000. A job found only in the
        // database is moved from any status except 10000.
        DownloadJobInfo job = this.queue.findTaskById(id);
        if (job != null) {
            if (job.status == 1010 || job.status == 1000) {
                this.jobStore.updateStatusAndStage(getDatabase(), id, 500, -1);
                job.status = 500;
            }
        } else {
            job = this.jobStore.queryTask(getDatabase(), id);
            if (job != null && job.status != 10000) {
                this.jobStore.updateStatusAndStage(getDatabase(), id, 500, -1);
                job.status = 500;
            }
        }
        // Whenever a job is found, it is added to the totals and its current status is put in the
        // code map, even if the status was not changed.
        if (job != null) {
            this.queue.adjustForTask(job, true);
            this.queue.setErrorCode(job.nid, job.status);
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Clears the failure counters kept in the cache after the base pause.
        this.queue.resetFailureCounts();
    }

    @Override
    public void pauseJob(long id) {
        DownloadJobInfo job = this.queue.findTaskById(id);
        if (job == null) {
            job = this.jobStore.queryTask(getDatabase(), id);
        }
        if (job == null) {
            return;
        }
        // A finished job keeps its database row. Only its cached status is set to 1000.
        if (job.status != 10000) {
            this.jobStore.updateStatusAndStage(getDatabase(), id, 1000, -1);
            this.queue.adjustForTask(job, false);
            this.queue.setErrorCode(job.nid, 1000);
        }
        this.queue.setTaskStatus(job.id, 1000);
        this.listeners.onPause(job);
        this.listeners.onCancel();
        scheduleWork();
    }

    public final void cancelJob(DownloadJobInfo job) {
        if (job == null) {
            return;
        }
        LogHelper.logFormatted("downloader", "取消下载 " + job.remoteFile);
        // Only jobs with status 1 or 500 are counted in the totals, so only they are subtracted.
        if (job.status == 1 || job.status == 500) {
            this.queue.adjustForTask(job, false);
            this.queue.setErrorCode(job.nid, -1);
        }
        this.queue.setTaskStatus(job.id, 1000);
        SQLiteDatabase conn = getDatabase();
        conn.beginTransaction();
        try {
            this.jobStore.deleteBlocksByJobId(conn, job.id);
            this.jobStore.deleteById(conn, job.id);
            conn.setTransactionSuccessful();
        } finally {
            conn.endTransaction();
        }
        // A finished job's file stays on disk. Any other job's partial file and media entry are
        // removed.
        if (job.status != 10000) {
            FileCleaner.deleteFile(job.localFile);
            MediaFiles.deleteMediaEntry(job.localFile, this.session.resolver);
        }
        this.listeners.onFinish(job);
        this.listeners.onCancel();
        scheduleWork();
    }

    public DownloadJobInfo findJob(String nid, String scid, int type) {
        // scid is passed as the second key, where addDownloadJobs passes the node's filePath.
        return this.jobStore.queryTaskByKey(getDatabase(), nid, scid, type);
    }

    /**
     * Synchronized because failures can arrive from several workers. Once removed from tasks, the
     * job only comes back through loadJobsFromDb, unless it is kept for a block retry.
     */
    public final synchronized void onDownloadFailed(DownloadJobInfo job, DownloadBlock block, Throwable error) {
        this.queue.activeItems.remove(job);
        this.queue.tasks.remove(job);
        if (block != null) {
            this.queue.activeItems.remove(block);
        }
        scheduleWork();
        // A fatal error has already stopped every job in handleFatalError, so only this job's
        // error event is sent here.
        if (handleFatalError(error)) {
            listeners.onError(job, error);
            return;
        }
        if (job.isTerminalStatus() || isDestroyed()) {
            return;
        }
        boolean keepRetry = false;
        // Code 9999, or a network error before stage 1010, sets this job's cached status to 1010
        // and stops every job, without writing this job's row here.
        if (ErrorCodes.isCode9999(error)) {
            LogHelper.debugWithTag("downloader", "9999错误，将会停止所有任务." + job.toString() + error);
            this.queue.setTaskStatus(job.id, 1010);
            this.queue.setErrorCode(job.nid, job.status);
            this.listeners.onError(job, error);
            stopAll();
            return;
        }
        if (job.stage != 1010 && ErrorCodes.isNetworkException(error)) {
            LogHelper.logFormatted("downloader", "网络错误，将会停止所有任务." + job.toString() + error);
            this.queue.setTaskStatus(job.id, 1010);
            this.queue.setErrorCode(job.nid, job.status);
            this.listeners.onError(job, error);
            stopAll();
            scheduleWork();
            return;
        }
        // Code 120 marks the job failed with error number 120, whatever its stage.
        if (error instanceof ApiException && ((ApiException) error).errorCode == 120) {
            job.status = 4444;
            job.errorNumber = 120;
            job.errorDesc = "无法创建本地文件";
        } else if (job.stage == 0) {
            LogHelper.debugWithTag("downloader", "Failed on stage 0. Will mark job status as error");
            job.status = 4444;
        } else if (job.stage == 1010) {
            if (error instanceof UnstableNetworkException) {
                job.errorNumber = 150;
                job.errorDesc = "下载失败：网络不稳定，请重试";
                job.status = 4444;
            } else if (job.failureBlockCount++ < NetworkMonitor.getState().getMaxRetryCount()) {
                LogHelper.debugWithTag("downloader", "Failed on downloading block, but not giving up yet, keep trying");
                // A retry needs blocks that are still missing. The job goes back into the queue
                // with its failure count; its row is not written, so it keeps its blocks and progress.
                if (job.progress < job.totalBlock) {
                    keepRetry = true;
                    this.queue.tasks.add(job);
                } else {
                    // Network errors end as status 1010 and any other error as 4444.
                    job.status = ErrorCodes.isNetworkException(error) ? 1010 : 4444;
                }
            } else {
                LogHelper.debugWithTag("downloader", "Failed on downloading block for " + job.failureBlockCount + " times, will mark job as error: " + job.toString());
                job.status = ErrorCodes.isNetworkException(error) ? 1010 : 4444;
            }
        }
        // When no error number has been set yet, a nonzero ApiException2 code and message are
        // copied onto the job.
        if (!keepRetry && job.errorNumber == 0 && (error instanceof ApiException2)) {
            int errorCode = ((ApiException2) error).errorCode;
            if (errorCode != 0) {
                job.errorNumber = errorCode;
                job.errorDesc = ((ApiException2) error).errorMessage;
            }
        }

        SQLiteDatabase db = GlobalManager.getSession().dbHelper.getWritableDatabase();
        if (!keepRetry) {
            LogHelper.logFormatted("downloader", "下载任务失败, " + job.localFile + ", " + job.remoteFile + error);
            this.queue.failCount--;
            this.queue.blockDone++;
            // A job that failed during the info fetch has its blocks and progress cleared, so a
            // retry starts from the fetch.
            if (job.stage == 0) {
                this.jobStore.deleteBlocksByJobId(db, job.id);
                this.jobStore.updateProgress(db, job.id, 0, 0);
            }
            this.queue.setTaskStatus(job.id, job.status);
            this.queue.setErrorCode(job.nid, 4444);
            this.jobStore.updateStatus(db, job.id, job.status, job.stage, job.errorNumber, job.errorDesc);
            this.listeners.onError(job, error);
        }
    }

    public boolean stopAllJobs(int errorNumber, String errorDesc) {
        SQLiteDatabase conn = GlobalManager.getSession().dbHelper.getWritableDatabase();
        String uid = GlobalManager.getSession().user.extra;
        // Marks every row of this user with status 1 or 500 as 4444 with the given error, then
        // adds the affected count to blockDone.
        int errored = this.jobStore.updateErrorByEid(conn, uid, 4444, errorNumber, errorDesc, 1, 500);
        this.queue.blockDone += errored;
        // blockDone is raised to at least failCount before failCount is zeroed. For example,
        // failCount 5 and 3 affected rows give blockDone 3, which is then raised to 5.
        if (this.queue.blockDone < this.queue.failCount) {
            this.queue.blockDone = this.queue.failCount;
        }
        this.queue.failCount = 0;
        this.queue.setAllStatus(4444);
        this.queue.activeItems.clear();
        this.queue.tasks.clear();
        this.listeners.onCancel();
        // Always returns true, so handleFatalError reports the error as handled.
        return true;
    }

    public void addJobListener(TaskListener jobListener) {
        this.listeners.addTaskListener(jobListener);
    }

    @Override
    public void addDownloadTasks(List<NodeModel> files, String nid, int type) {
        // A null nid becomes "", and the jobs are added with replace set to false.
        if (nid == null) {
            nid = "";
        }
        addJobs(files, false, nid, type);
    }

    @Override
    public void restartJobs(int... fromStatuses) {
        SQLiteDatabase conn = getDatabase();
        String uid = getUserId();
        // Moves this user's rows in the given statuses back to 500, then reloads the totals and
        // the code map so the next pass loads them.
        this.jobStore.updateStatusByEidAndStatuses(conn, uid, 500, fromStatuses);
        this.queue.loadAllTotals(this.jobStore, conn, uid);
        loadProgress();
        this.listeners.onCancel();
        scheduleWork();
    }

    /**
     * Returns the live cache, not a copy. It is null after release.
     */
    public DownloadCache getQueue() {
        return this.queue;
    }
}
