/*
 * Keeps a persistent queue of file uploads for one account and drives each job through its stages
 * (0, 2010, 2020, 2030, 2040, 2050, 2060). Job rows live in TaskDao2; loadJobs copies pending rows
 * into jobQueue.jobs, and launchWorkers submits one worker per job, or per block at stage 2030,
 * recording each in jobQueue.jobIds. Workers report through handleMessage, whose callbacks persist
 * the next stage, take the finished entry out of jobIds and call scheduleWork, so the next
 * runMainLoop pass can launch the following step. Failures go to onJobFailed, which requeues the
 * job, stores it as failed, or aborts every task. Every change to the queue ends with a
 * notification on jobStore.
 */
package app.cloud.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import app.async2.ErrorCodes;
import app.backup.UserSession;
import app.cloud.transfer.BaseUploadManager;
import app.common.dialog.ApiException;
import app.common.dialog.ApiException2;
import app.common.dialog.AppUtils;
import app.common.dialog.MediaFiles;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.IoUtils;
import app.download.db.TaskDao2;
import app.log.LogHelper;
import app.manager.GlobalManager;
import app.net.api.error.detail.ApiErrorException;
import app.net.api.error.detail.ReloginRequiredException;
import app.task.net.HostRouteList;
import app.task.net.ServerHost;
import upload.job.BlockInfoSyncJob;
import upload.job.BlockUploadJob;
import upload.job.FetchTokenJob;
import upload.job.FileInfoRefreshJob;
import upload.job.FileUploadJob;
import upload.job.HashJob;
import upload.job.RemoteRefreshJob;
import upload.listener.ListenerDispatcher;
import upload.listener.QueueListener;
import upload.listener.StateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses choose the callback type handed to BaseUploadManager, and the manager is itself an
 * UploadCallback.
 */
public abstract class AbstractUploadManager<T extends UploadCallback> extends BaseUploadManager<T> implements UploadCallback {

    /**
     * Dispatcher for state and event listeners; nearly every path that changes jobs or rows ends
     * with onCompleted here.
     */
    public final ListenerDispatcher jobStore;
    /**
     * Not final because release sets it to null; runMainLoop checks for that null.
     */
    public UploadQueue jobQueue;
    /**
     * Data access for job and block rows; release sets it to null.
     */
    public TaskDao2 jobDao;

    /**
     * The same prefix goes to both the base manager and the DAO.
     */
    public AbstractUploadManager(final UserSession userSession, final String prefix) {
        super(prefix, userSession, 10);
        this.jobStore = new ListenerDispatcher();
        this.jobQueue = new UploadQueue();
        jobDao = new TaskDao2(prefix);
    }

    // {base, span} of the progress percentage computed from the uploaded blocks
    public static final int[] blockSizes(final int n) {
        // Worked example: with 10 blocks and 4 uploaded, 4/10*95+0 gives 38; with 20 blocks and 10
        // uploaded, 10/20*98 gives 49. The third element is what remains up to 100, and only the
        // first two are read in this class.
        if (n >= 20) {
            return new int[]{0, 98, 2};
        }
        return new int[]{0, 95, 5};
    }

    @Override
    public void uploadFile(final String eid, final File file, final String remoteFile) {
        final List<UploadJobInfo> newArrayList = new ArrayList<UploadJobInfo>();
        newArrayList.add(UploadJobInfo.forFile(eid, file.getAbsolutePath(), remoteFile));
        this.replaceDuplicateJobs(newArrayList, remoteFile);
    }

    @Override
    public void removeBlocks(final List<Long> list) {
        // Deletes the jobs whose ids are in list, both as rows and from the in-memory queue.
        final SQLiteDatabase database = this.getDatabase();
        final List<Long> arrayList = new ArrayList<Long>();
        final int size = list.size();
        int n = 0;
        // With 650 ids a batch is flushed when n reaches 300, 600 and 650; the n < size test is
        // what lets the last, partial batch through.
        while (n < size) {
            arrayList.add(list.get(n));
            n++;
            // the ids are processed in batches of 300
            if (n % 300 != 0 && n < size) {
                continue;
            }
            // The jobs are read before deletion so their status is known when the queue totals are
            // adjusted below.
            final List<UploadJobInfo> queryTasksByIds = this.jobDao.queryTasksByIds(database, arrayList);
            database.beginTransaction();
            try {
                for (final UploadJobInfo uploadJobInfo : queryTasksByIds) {
                    try {
                        // countBlocks runs on the job's id before its row is deleted, the same
                        // order removeJob and onFileAdded use.
                        this.jobDao.countBlocks(database, uploadJobInfo.id);
                        this.jobDao.deleteById(database, uploadJobInfo.id);
                    } finally {
                        // This finally runs even if the row delete throws, so the in-memory queue
                        // still drops the job. Only jobs in status 1 or 500 are passed to
                        // adjustForJob, as in pauseJob and removeJob.
                        if (uploadJobInfo.status == 1 || uploadJobInfo.status == 500) {
                            this.jobQueue.adjustForJob(uploadJobInfo, false);
                        }
                        this.jobQueue.removeJob(uploadJobInfo.id, 1000);
                    }
                }
                // Each batch commits in its own transaction; an exception rolls back the current
                // batch only and leaves earlier batches deleted.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            arrayList.clear();
        }
        // Listeners are told once, after every batch is done.
        this.jobStore.onCompleted();
        this.scheduleWork();
    }

    @Override
    public void runMainLoop() {
        LogHelper.debugWithTag("uploader", "## main loop");
        if (this.jobQueue == null) {
            return;
        }
        try {
            this.loadJobs();
            this.launchWorkers();
            LogHelper.debugWithTag("uploader", "Job queue size: " + this.jobQueue.jobs.size() + ", worker queue size: " + this.jobQueue.jobIds.size() + ",maxUploadBlockCount: " + NetworkMonitor.getState().getBlocksPerJob());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addStatusListener(final StateListener stateListener) {
        this.jobStore.addStateListener(stateListener);
    }

    public void addJobListener(final QueueListener queueListener) {
        this.jobStore.addEventListener(queueListener);
    }

    public final boolean hasFreeSlot() {
        // The limit is read from NetworkMonitor on every call, so a change in its state applies at
        // the next check.
        return this.jobQueue.jobs.size() < NetworkMonitor.getState().getMaxJobs();
    }

    public void clearStats() {
        // Removes every StateListener; release calls it.
        this.jobStore.clearStateListeners();
    }

    public void resetCounters() {
        // Removes every QueueListener; release calls it.
        this.jobStore.clearEventListeners();
    }

    /**
     * Unfinished rows for this account are deleted, and the block rows left without a job with them,
     * in one transaction, after the in-memory queue is reset.
     */
    public void flushJobs() {
        // The in-memory queue is emptied before the rows are deleted, so loadJobs cannot pick up a
        // job whose row is about to go.
        this.resetQueues();
        final SQLiteDatabase database = this.getDatabase();
        database.beginTransaction();
        try {
            this.jobDao.deleteUnfinishedByEid(database, this.getAccountId());
            this.jobDao.createTable(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        this.jobStore.onCompleted();
        this.scheduleWork();
    }

    /**
     * Returns session.user.extra, or "" when it is null or reading it throws; loadJobs treats ""
     * as having no account and loads nothing.
     */
    public final String getAccountId() {
        String s = "";
        try {
            final String eid = session.user.extra;
            if (eid != null) {
                s = eid;
            }
        } catch (Exception ex) {
        }
        return s;
    }

    public final String relativePathOf(final File folder, final File child) {
        String folderPath;
        // Canonical paths are tried first, and the absolute path is the fallback when resolving
        // throws.
        try {
            folderPath = folder.getCanonicalPath();
        } catch (Exception ex) {
            folderPath = folder.getAbsolutePath();
        }
        String childPath;
        try {
            childPath = child.getCanonicalPath();
        } catch (Exception ex2) {
            childPath = child.getAbsolutePath();
        }
        // child is expected to lie under folder. The extra character removes the separator, so /a/B
        // and /a/B/c/d.jpg give c/d.jpg.
        if (-1 != childPath.indexOf(folderPath)) {
            return childPath.substring(folderPath.length() + 1);
        }
        return "";
    }

    /**
     * Returns the first route entry for the host as text, or null if building or reading the list
     * throws; it is used only in the block upload log line.
     */
    public final String getIpString(final ServerHost serverHost) {
        try {
            return new HostRouteList(serverHost).getEntry(0).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public final SQLiteDatabase getDatabase() {
        // Fetched anew by each method rather than kept in a field.
        return session.dbHelper.getWritableDatabase();
    }

    public boolean handleUploadError(final Throwable t) {
        if (t == null) {
            return false;
        }
        boolean b;
        // An ApiException with code 120 returns false so onJobFailed can handle it for that job
        // alone; any other ApiException code aborts every task.
        if (t instanceof ApiException) {
            final ApiException ex = (ApiException) t;
            if (ex.errorCode != 120) {
                LogHelper.logFormatted("uploader", "IO错误，将会停止全部任务." + t);
                b = this.abortAllTasks(ex.errorCode, ex.errorMessage);
            } else {
                b = false;
            }
        } else {
            // Other throwables are classified by ErrorCodes; the two checked codes abort
            // everything, and otherwise the cause chain is searched for an ApiErrorException.
            final int errorCode = ErrorCodes.getErrorCode(t);
            final String errorMessage = ErrorCodes.getErrorMessage(t);
            if (ErrorCodes.isCode32050(errorCode)) {
                LogHelper.logFormatted("uploader", "会员已过期，将会停止全部任务." + t);
                b = this.abortAllTasks(errorCode, errorMessage);
            } else if (ErrorCodes.isLoginErrorCode(errorCode)) {
                LogHelper.logFormatted("uploader", "空间不足，将会停止全部任务." + t);
                b = this.abortAllTasks(errorCode, errorMessage);
            } else if (this.handleWrappedError(t)) {
                b = true;
            } else {
                b = false;
            }
        }
        return b;
    }

    /**
     * Walks the cause chain until a Throwable has no cause. The network layer's ReloginRequiredException is
     * rewrapped with code 2008, so both abort all tasks the same way.
     */
    public final boolean handleWrappedError(final Throwable t) {
        if (t == null) {
            return false;
        }
        Throwable t2;
        if (t instanceof ReloginRequiredException) {
            t2 = new ApiErrorException(2008, ((ReloginRequiredException) t).getErrorMessage());
        } else {
            t2 = t;
        }
        if (t2 instanceof ApiErrorException) {
            final ApiErrorException ex = (ApiErrorException) t2;
            this.abortAllTasks(ex.getCode(), ex.getErrorMessage());
            // After the abort, the same exception also goes to GlobalManager.handleThrowable.
            GlobalManager.getInstance().handleThrowable(t2);
            return true;
        }
        // The recursion follows the original throwable's cause; it stops with false when the chain
        // ends in null.
        return this.handleWrappedError(t.getCause());
    }

    @Override
    public void release() {
        // The base class is released first, then the queue is emptied, stopped and dropped, and
        // both listener lists are cleared.
        super.release();
        this.jobQueue.jobs.clear();
        this.jobQueue.jobIds.clear();
        this.jobQueue.stop();
        this.jobQueue = null;
        this.jobDao = null;
        this.resetCounters();
        this.clearStats();
    }

    /**
     * Called by loadJobs with the number of pending rows. On the step from stopped to running, the
     * queue starts, failCount takes the count, totals are loaded and the thread pauses for a
     * second. On the step from running to zero rows, listeners get a separate UploadQueue filled
     * by copyFrom and marked not running, and then the live queue is stopped and threadCount
     * reset. Otherwise only failCount is refreshed. Example: 3 rows starts the queue, 2 rows on
     * the next pass sets failCount to 2, and 0 rows ends it.
     */
    public final void updateTaskState(final SQLiteDatabase database, final int pendingCount) {
        final boolean b = pendingCount != 0;
        if (b != this.jobQueue.running) {
            if (b) {
                this.jobQueue.start();
                this.jobQueue.failCount = pendingCount;
                this.jobQueue.loadTotals(database, this.jobDao, this.getAccountId());
                this.jobStore.onStopped();
                LogHelper.logFormatted("uploader", "Upload task start.");
                AppUtils.sleepQuietly(1000L);
            } else {
                final UploadQueue uploadQueue = new UploadQueue();
                uploadQueue.copyFrom(this.jobQueue);
                uploadQueue.running = false;
                this.jobStore.onQueued(uploadQueue);
                this.jobQueue.stop();
                this.jobQueue.threadCount = 0;
                LogHelper.logFormatted("uploader", "Upload task end");
            }
        } else {
            this.jobQueue.failCount = pendingCount;
        }
    }

    @Override
    public void pauseAll() {
        // After the base pause, restartAll(1000) marks in-memory jobs and rows in status 500 or 1
        // with 1000 and discards pending failure messages.
        super.pauseAll();
        this.restartAll(1000);
    }

    /**
     * jobIds counts jobs and blocks with a worker in flight. Example: maxJobs 3 and blocksPerJob 4
     * allow up to 12 entries, and at 12 nothing new is launched.
     */
    public final void launchWorkers() {
        final SQLiteDatabase database = this.getDatabase();
        if (!database.isOpen()) {
            return;
        }
        final int maxJobs = NetworkMonitor.getState().getMaxJobs();
        final int blocksPerJob = NetworkMonitor.getState().getBlocksPerJob();
        final int size = this.jobQueue.jobIds.size();
        if (size >= maxJobs * blocksPerJob) {
            LogHelper.debugWithTag("uploader", "Max block uploader running, do nothing");
            return;
        }
        // The job list is locked while it is walked, since other methods of this class add to and
        // remove from it.
        synchronized (this.jobQueue.jobs) {
            for (final UploadJobInfo uploadJobInfo : this.jobQueue.jobs) {
                // isJobBlocked skips jobs that are not pending, already have a worker, or already
                // have blocksPerJob blocks in flight.
                if (this.isJobBlocked(uploadJobInfo, blocksPerJob)) {
                    continue;
                }
                final int stage = uploadJobInfo.stage;
                if (stage == 0) {
                    this.submit(new HashJob(uploadJobInfo, this));
                    this.jobQueue.jobIds.add(uploadJobInfo);
                } else if (stage == 2010) {
                    this.submit(new RemoteRefreshJob(uploadJobInfo, this));
                    this.jobQueue.jobIds.add(uploadJobInfo);
                } else if (stage == 2020) {
                    // Files of 524288 bytes or more go through block info sync; smaller files are
                    // uploaded in one FileUploadJob.
                    if (uploadJobInfo.fileSize >= 524288L) {
                        this.submit(new BlockInfoSyncJob(uploadJobInfo, this));
                    } else {
                        this.submit(new FileUploadJob(uploadJobInfo, this));
                    }
                    this.jobQueue.jobIds.add(uploadJobInfo);
                } else if (stage == 2030) {
                    synchronized (uploadJobInfo.blocks) {
                        int uploadedCount = 0;
                        for (final UploadBlockInfo uploadBlockInfo : uploadJobInfo.blocks) {
                            // Status 2 counts as uploaded and status 0 as waiting; blocks in any
                            // other status, or already in jobIds, are left alone.
                            if (uploadBlockInfo.status == 2) {
                                uploadedCount++;
                                continue;
                            }
                            if (uploadBlockInfo.status != 0 || this.jobQueue.jobIds.contains(uploadBlockInfo)) {
                                continue;
                            }
                            this.submit(new BlockUploadJob(uploadJobInfo, uploadBlockInfo, this));
                            this.jobQueue.jobIds.add(uploadBlockInfo);
                            // Stops once this job has blocksPerJob blocks in flight. After an
                            // early break uploadedCount stays below totalBlock, so completion is
                            // checked only on a full pass.
                            if (this.jobQueue.countBlocksForJob(uploadJobInfo.id) >= blocksPerJob) {
                                break;
                            }
                        }
                        if (uploadedCount < uploadJobInfo.totalBlock) {
                            continue;
                        }
                        // Every block is uploaded: progress is saved as totalBlock, and
                        // onAllBlocksUploaded moves the job to stage 2040 and recomputes its
                        // display percentage from blockSizes.
                        this.jobDao.updateProgress(database, uploadJobInfo.id, uploadJobInfo.totalBlock, 100);
                        uploadJobInfo.progress = uploadJobInfo.totalBlock;
                        uploadJobInfo.displayProgress = 100;
                        this.onAllBlocksUploaded(uploadJobInfo);
                    }
                } else if (stage == 2040) {
                    this.submit(new FileInfoRefreshJob(uploadJobInfo, this));
                    this.jobQueue.jobIds.add(uploadJobInfo);
                } else if (stage == 2050) {
                    this.submit(new FetchTokenJob(uploadJobInfo, this));
                    this.jobQueue.jobIds.add(uploadJobInfo);
                }
            }
        }
        // The difference in jobIds size is the number of workers launched by this pass.
        final int size2 = this.jobQueue.jobIds.size();
        if (size2 != size) {
            LogHelper.debugWithTag("uploader", "Launched " + (size2 - size) + " new upload worker");
        }
    }

    public final void collectFiles(final File file, final List<File> list) {
        // Hidden entries and names starting with a dot are skipped at every level, including the
        // root that is passed in; a directory whose listFiles returns null adds nothing.
        if (file != null && file.exists() && !file.isHidden() && !file.getName().startsWith(".")) {
            if (file.isDirectory()) {
                final File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    final int length = listFiles.length;
                    int n = 0;
                    while (true) {
                        // Each child is visited once, and the outer loop exits right after.
                        while (n < length) {
                            this.collectFiles(listFiles[n], list);
                            ++n;
                        }
                        break;
                    }
                }
            } else {
                list.add(file);
            }
        }
    }

    public final void loadJobs() {
        final SQLiteDatabase database = this.getDatabase();
        // Nothing loads while the database is closed, no account is known, or the manager is
        // stopped.
        if (!database.isOpen()) {
            return;
        }
        final String accountId = this.getAccountId();
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        if (this.isStopped()) {
            return;
        }
        final Cursor queryCursor = jobDao.queryCursor(database, accountId);
        int n = 0;
        boolean modifying = false;
        try {
            final int count = queryCursor.getCount();
            // The row count reaches updateTaskState before the slot check, so the running state
            // follows the database even when the queue is full.
            this.updateTaskState(database, count);
            if (!this.hasFreeSlot()) {
                return;
            }
            // Rows are read until the cursor ends or the queue reaches the monitor's job limit.
            // Example: with a limit of 2 and one job loaded, at most one more is added.
            while (queryCursor.moveToNext() && this.hasFreeSlot()) {
                final UploadJobInfo uploadJobInfo = jobDao.cursorToTask(queryCursor);
                // Jobs already in memory are skipped, so repeated passes do not duplicate them.
                if (this.jobQueue.containsJob(uploadJobInfo.id)) {
                    continue;
                }
                modifying = true;
                // Status 500 is turned into 1, both in the row and in the object, as the job is
                // loaded.
                if (uploadJobInfo.status == 500) {
                    this.jobDao.updateStatus(database, uploadJobInfo.id, 1, -1);
                    uploadJobInfo.status = 1;
                }
                // From stage 2010 on, the job's block rows replace its in-memory block list under
                // the list's lock.
                if (uploadJobInfo.stage >= 2010) {
                    List<UploadBlockInfo> queryBlocks = this.jobDao.queryBlocks(database, uploadJobInfo.id);
                    synchronized (uploadJobInfo.blocks) {
                        uploadJobInfo.blocks.clear();
                        uploadJobInfo.blocks.addAll(queryBlocks);
                    }
                }
                this.jobQueue.jobs.add(uploadJobInfo);
                ++n;
            }
            // Listeners are notified only when at least one new job was taken.
            if (modifying) {
                this.jobStore.onCompleted();
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        } finally {
            // The cursor is closed whether or not reading failed.
            IoUtils.close(queryCursor);
        }
        if (n != 0) {
            LogHelper.debugWithTag("uploader", "Loaded " + n + " new jobs to processing queue.");
        }
    }

    @Override
    public boolean handleMessage(final Message message) {
        // The base class sees each message first, and only messages it does not consume reach the
        // switch.
        if (super.handleMessage(message)) {
            return true;
        }
        final Object[] array = (Object[]) message.obj;
        final int what = message.what;
        UploadJobInfo uploadJobInfo = null;
        UploadBlockInfo uploadBlockInfo;
        Throwable t;
        // message.obj is an Object[]. Success codes call their stage callback directly. Failure
        // codes fall through to onJobFailed with the job in slot 0 and the error in slot 1, except
        // 5013, which also carries the block.
        switch (what) {
            case 5001:
                this.onHashCalculated((UploadJobInfo) array[0]);
                return true;
            // failures reported with the job and the error
            case 5002:
            case 5006:
            case 5011:
            case 5016:
            case 5021:
            case 5023:
                uploadBlockInfo = null;
                t = null;
                break;
            case 5005:
                this.onAddressReceived((UploadJobInfo) array[0]);
                return true;
            case 5010:
                this.onBlocksInfoReceived((UploadJobInfo) array[0]);
                return true;
            case 5012:
                this.onBlockUploaded((UploadJobInfo) array[0], (UploadBlockInfo) array[1]);
                return true;
            // block failure reported with the job, the block and the error
            case 5013:
                uploadJobInfo = (UploadJobInfo) array[0];
                uploadBlockInfo = (UploadBlockInfo) array[1];
                t = (Throwable) array[2];
                break;
            case 5015:
            case 5022:
                this.onCommitted((UploadJobInfo) array[0]);
                return true;
            case 5020:
                this.onFileAdded((UploadJobInfo) array[0], (NodeModel) array[1]);
                return true;
            default:
                return false;
        }
        // uploadJobInfo is still null only for the failure codes without a block; 5013 has already
        // filled it.
        if (uploadJobInfo == null) {
            uploadJobInfo = (UploadJobInfo) array[0];
            t = (Throwable) array[1];
        }
        this.onJobFailed(uploadJobInfo, uploadBlockInfo, t);
        return true;
    }

    @Override
    public void pauseJob(final long jobId) {
        final SQLiteDatabase database = this.getDatabase();
        UploadJobInfo job;
        final UploadJobInfo uploadJobInfo = job = this.jobQueue.findJobById(jobId);
        if (uploadJobInfo != null) {
            this.jobQueue.jobs.remove(uploadJobInfo);
            this.jobQueue.jobIds.remove(uploadJobInfo);
            job = uploadJobInfo;
        }
        if (job == null) {
            job = this.jobDao.queryTaskById(database, jobId);
        }
        if (job == null) {
            return;
        }
        // A finished job (10000) keeps its status, but listeners are still notified.
        if (job.status != 10000) {
            // Only status 1 or 500 is passed to adjustForJob, so pausing the same job twice
            // adjusts the totals once.
            final boolean counted = job.status == 1 || job.status == 500;
            this.jobDao.updateStatus(database, jobId, 1000, -1);
            job.status = 1000;
            if (counted) {
                this.jobQueue.adjustForJob(job, false);
            }
        }
        this.jobStore.onResumed(job);
        this.jobStore.onCompleted();
        this.scheduleWork();
    }

    public final void onJobFailed(final UploadJobInfo uploadJobInfo, final UploadBlockInfo uploadBlockInfo, final Throwable t) {
        // Error 42011 is counted in threadCount (the failed-for-space count the upload-finished toast
        // shows), and its file size in lastUpdate, which estimateRemaining takes off the remaining bytes.
        if (uploadJobInfo.errorNumber == 42011) {
            ++this.jobQueue.threadCount;
            this.jobQueue.addTotal(uploadJobInfo.fileSize);
        }
        // The job and its block leave the in-flight sets before anything else, so the freed slots
        // can be refilled even on early returns.
        this.jobQueue.jobIds.remove(uploadJobInfo);
        this.jobQueue.jobs.remove(uploadJobInfo);
        if (uploadBlockInfo != null) {
            this.jobQueue.jobIds.remove(uploadBlockInfo);
        }
        this.scheduleWork();
        // When the error aborted every task, listeners are only told of this job's failure.
        if (this.handleUploadError(t)) {
            this.jobStore.onFailed(uploadJobInfo, t);
            return;
        }
        // A job already in a terminal status, or a stopped manager, leaves nothing further to
        // record.
        if (uploadJobInfo.isTerminalStatus() || this.isStopped()) {
            return;
        }
        final boolean code9999 = ErrorCodes.isCode9999(t);
        int n = 1010;
        if (code9999) {
            LogHelper.debugWithTag("uploader", "9999错误，将会停止所有任务。" + uploadJobInfo.toString() + t);
            this.jobQueue.removeJob(uploadJobInfo.id, 1010);
            this.jobStore.onFailed(uploadJobInfo, t);
            this.stopAll();
            return;
        }
        // A network error outside the block stage stops all tasks; during block upload it falls
        // through to the retry count below.
        if (uploadJobInfo.stage != 2030 && ErrorCodes.isNetworkException(t)) {
            LogHelper.logFormatted("uploader", "网络错误，将会停止所有任务." + uploadJobInfo.toString() + t);
            this.jobQueue.removeJob(uploadJobInfo.id, 1010);
            this.jobStore.onFailed(uploadJobInfo, t);
            this.stopAll();
            return;
        }
        // set when the job is put back into the queue to retry the block upload
        int requeued = 0;
        if (t instanceof ApiException && ((ApiException) t).errorCode == 120) {
            uploadJobInfo.status = 4444;
            uploadJobInfo.errorNumber = 120;
            // Code 120 marks the job failed with status 4444 and this fixed description; its stage
            // is not changed here.
            uploadJobInfo.errorDesc = "\u672c\u5730\u6587\u4ef6\u4e0d\u5b58\u5728";
        } else {
            // Stage 0 stays at 0, and stages 2010, 2020, 2040 and 2050 go back to 2010; in each
            // case the status becomes 4444.
            final int stage = uploadJobInfo.stage;
            if (stage == 0) {
                uploadJobInfo.status = 4444;
            } else if (stage == 2010 || stage == 2020) {
                uploadJobInfo.status = 4444;
                uploadJobInfo.stage = 2010;
            } else if (stage == 2030) {
                // The post-increment compares the old count. Counting from 0 with a limit of 3,
                // three failures are retried and the fourth gives up. Giving up stores 1010 for
                // network errors and 4444 otherwise, with stage back to 2010.
                if (uploadJobInfo.failureBlockCount++ >= NetworkMonitor.getState().getMaxRetryCount()) {
                    LogHelper.debugWithTag("uploader", "Failed on uploading block for " + uploadJobInfo.failureBlockCount + " times, will mark job as error: " + uploadJobInfo.toString());
                    if (!ErrorCodes.isNetworkException(t)) {
                        n = 4444;
                    }
                    uploadJobInfo.status = n;
                    uploadJobInfo.stage = 2010;
                } else {
                    final File file = new File(uploadJobInfo.localFile);
                    if (file.exists()) {
                        // A local file that is missing or has changed size sends the job back to
                        // stage 0, so it is hashed again.
                        if (file.length() != uploadJobInfo.fileSize) {
                            uploadJobInfo.status = 4444;
                            uploadJobInfo.stage = 0;
                        } else {
                            LogHelper.debugWithTag("uploader", "Failed on uploading block, but not giving up yet, keep trying");
                            // The job goes back into the in-memory queue and nothing is written to
                            // the database. requeued makes the rest of the method return early, so the
                            // failure is not counted.
                            this.jobQueue.jobs.add(uploadJobInfo);
                            requeued = 1;
                        }
                    } else {
                        uploadJobInfo.status = 4444;
                        uploadJobInfo.stage = 0;
                    }
                }
            } else if (stage == 2040 || stage == 2050) {
                uploadJobInfo.status = 4444;
                uploadJobInfo.stage = 2010;
            }
        }
        // The error number is taken from an ApiException2 only when none is set yet and its code
        // is not 0.
        if (requeued == 0 && uploadJobInfo.errorNumber == 0 && t != null && t instanceof ApiException2) {
            final ApiException2 ex = (ApiException2) t;
            if (ex.errorCode != 0) {
                uploadJobInfo.errorNumber = ex.errorCode;
                uploadJobInfo.errorDesc = ex.errorMessage;
            }
        }
        final SQLiteDatabase database = this.getDatabase();
        if (requeued != 0) {
            return;
        }
        LogHelper.logFormatted("uploader", "上传任务失败, " + uploadJobInfo.localFile + ", " + uploadJobInfo.remoteFile + t);
        LogHelper.logNetworkError(t);
        // blockDone counts the failure and failCount drops by one pending job.
        ++this.jobQueue.blockDone;
        --this.jobQueue.failCount;
        final File file2 = new File(uploadJobInfo.localFile);
        // The file check runs again here, so a missing or resized file forces stage 0 whatever
        // stage was chosen above.
        if (!file2.exists() || file2.length() != uploadJobInfo.fileSize) {
            uploadJobInfo.stage = 0;
        }
        // Restarting from stage 0 also resets the job's progress to zero.
        if (uploadJobInfo.stage == 0) {
            this.jobDao.countBlocks(database, uploadJobInfo.id);
            this.jobDao.updateProgress(database, uploadJobInfo.id, 0, 0);
        }
        // The queue record is updated before the row, and listeners are notified last.
        this.jobQueue.removeJob(uploadJobInfo.id, uploadJobInfo.status);
        this.jobDao.updateStatus(database, uploadJobInfo.id, uploadJobInfo.status, uploadJobInfo.stage, uploadJobInfo.errorNumber, uploadJobInfo.errorDesc);
        this.jobStore.onFailed(uploadJobInfo, t);
    }

    public boolean abortAllTasks(final int n, final String s) {
        final SQLiteDatabase database = this.getDatabase();
        final String accountId = this.getAccountId();
        // The returned row count adds to the failed count (blockDone), which is then raised to at
        // least the pending count (failCount). Example: 2 failed plus 3 rows is 5, and with 8
        // pending it becomes 8.
        final int updateErrorByEid = this.jobDao.updateErrorByEid(database, accountId, 4444, n, s, 1, 500);
        final UploadQueue jobQueue = this.jobQueue;
        jobQueue.blockDone += updateErrorByEid;
        if (this.jobQueue.blockDone < this.jobQueue.failCount) {
            this.jobQueue.blockDone = this.jobQueue.failCount;
        }
        // No job stays pending: the in-memory jobs are marked 4444 and both sets are emptied. The
        // method returns true in every case.
        this.jobQueue.failCount = 0;
        this.jobQueue.setJobsState(4444);
        this.jobQueue.jobs.clear();
        this.jobQueue.jobIds.clear();
        this.jobStore.onCompleted();
        return true;
    }

    /**
     * Only the in-memory state changes here; the rows and pending messages are untouched.
     */
    public final void resetQueues() {
        this.jobQueue.setJobsState(1000);
        this.jobQueue.jobs.clear();
        this.jobQueue.jobIds.clear();
        this.jobQueue.reset();
    }

    @Override
    public void restartJobs(final int... array) {
        final SQLiteDatabase database = this.getDatabase();
        final String accountId = this.getAccountId();
        this.jobDao.updateStatusByEidAndStatuses(database, accountId, 500, array);
        // The queue totals are reloaded after the status change so they include the restarted
        // rows.
        this.jobQueue.loadProgressFast(this.jobDao, database, accountId);
        this.jobStore.onCompleted();
        this.scheduleWork();
    }

    public void removeStatusListener(final StateListener stateListener) {
        this.jobStore.removeStateListener(stateListener);
    }

    @Override
    public void uploadFiles(final String fromId, final List<File> list, final String destDir) {
        if (list != null && !list.isEmpty()) {
            String absolutePath = destDir;
            // An empty destination means the remote root, File.separator.
            if (TextUtils.isEmpty(destDir)) {
                absolutePath = File.separator;
            }
            final ArrayList<UploadJobInfo> jobs = new ArrayList<UploadJobInfo>();
            for (final File file : list) {
                // Each file in a directory keeps its path under the directory. Example:
                // destination /docs and folder /sdcard/Pics holding a/b.jpg give
                // joinPaths("/docs", "Pics", "a/b.jpg"). Directories with no files are skipped.
                if (file.isDirectory()) {
                    final ArrayList<File> arrayList = new ArrayList<File>();
                    this.collectFiles(file, arrayList);
                    if (arrayList.isEmpty()) {
                        continue;
                    }
                    for (final File child : arrayList) {
                        final String relativePathOf = this.relativePathOf(file, child);
                        jobs.add(UploadJobInfo.forFile(fromId, child.getAbsolutePath(), MediaFiles.joinPaths(absolutePath, file.getName(), relativePathOf)));
                    }
                } else {
                    jobs.add(UploadJobInfo.forFile(fromId, file.getAbsolutePath(), MediaFiles.joinPaths(absolutePath, file.getName())));
                }
            }
            if (jobs.isEmpty()) {
                return;
            }
            // Files already queued for the same remote path are retried rather than added twice.
            this.addJobsNoDuplicate(jobs, absolutePath);
        }
    }

    public void removeJobListener(final QueueListener queueListener) {
        this.jobStore.removeEventListener(queueListener);
    }

    public final void onHashCalculated(final UploadJobInfo uploadJobInfo) {
        LogHelper.debugWithTag("uploader", "\n## Step 1: Local hash calculated for job:" + uploadJobInfo);
        // The job leaves jobIds before the terminal check, so a cancelled job still frees its
        // slot.
        this.jobQueue.jobIds.remove(uploadJobInfo);
        if (uploadJobInfo.isTerminalStatus()) {
            this.scheduleWork();
            return;
        }
        final SQLiteDatabase database = this.getDatabase();
        database.beginTransaction();
        try {
            // Stage 2010, the hash, file details and block rows are written in one transaction.
            this.jobDao.updateTaskInfo(database, uploadJobInfo.id, 2010, 0, uploadJobInfo.totalBlock, uploadJobInfo.fileSize, uploadJobInfo.fileHash, uploadJobInfo.fileModifyTime, uploadJobInfo.fileCreateTime, uploadJobInfo.remoteFile);
            synchronized (uploadJobInfo.blocks) {
                this.jobDao.updateBlocks(database, uploadJobInfo.blocks, uploadJobInfo.id);
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                database.endTransaction();
            } catch (Exception ex4) {
                ex4.printStackTrace();
            }
        }
        // The in-memory stage moves to 2010 whether or not the transaction committed.
        uploadJobInfo.stage = 2010;
        this.scheduleWork();
        LogHelper.logFormatted("uploader", "Upload step 1: (upload.hash) local=" + uploadJobInfo.fileHash + ", size=" + uploadJobInfo.fileSize);
    }

    public final void onAddressReceived(final UploadJobInfo uploadJobInfo) {
        LogHelper.debugWithTag("uploader", "\n## Step 2: Upload address got from server:" + uploadJobInfo);
        this.jobQueue.jobIds.remove(uploadJobInfo);
        if (uploadJobInfo.isTerminalStatus()) {
            this.scheduleWork();
            return;
        }
        final SQLiteDatabase database = this.getDatabase();
        // autoCommit 1 goes straight to onFileAdded with the returned node and credits the whole
        // file to speed. Otherwise stage 2020 is stored with the upload address token.
        if (uploadJobInfo.autoCommit == 1) {
            this.jobQueue.addSpeed(uploadJobInfo.fileSize);
            ++this.jobQueue.retryCount;
            AppUtils.sleepQuietly(100L);
            LogHelper.logFormatted("uploader", "Upload step 2: (upload.getAddr) local=" + uploadJobInfo.fileHash + ", autocommit=1");
            this.onFileAdded(uploadJobInfo, uploadJobInfo.nodeModel);
        } else {
            this.jobDao.updateStageAndAddressToken(database, uploadJobInfo, 2020);
            uploadJobInfo.stage = 2020;
            LogHelper.logFormatted("uploader", "Upload step 2: (upload.getAddr) local=" + uploadJobInfo.fileHash + ", autocommit=0, url=" + uploadJobInfo.source);
        }
        this.scheduleWork();
    }

    public final void onBlocksInfoReceived(final UploadJobInfo uploadJobInfo) {
        LogHelper.debugWithTag("uploader", "\n## Step 3: Upload block info got from server:" + uploadJobInfo);
        this.jobQueue.jobIds.remove(uploadJobInfo);
        if (uploadJobInfo.isTerminalStatus()) {
            this.scheduleWork();
            return;
        }
        final SQLiteDatabase database = this.getDatabase();
        database.beginTransaction();
        int n = 0;
        try {
            synchronized (uploadJobInfo.blocks) {
                for (final UploadBlockInfo uploadBlockInfo : uploadJobInfo.blocks) {
                    final int compressMode = uploadBlockInfo.compressMode;
                    int status;
                    // A block with compressMode 1 is stored as already uploaded (status 2) and
                    // counted in n; every other block waits with status 0.
                    if (compressMode == 1) {
                        status = 2;
                    } else {
                        status = 0;
                    }
                    this.jobDao.updateRecord(database, uploadBlockInfo.blockStart, status, compressMode, uploadBlockInfo.encryptMode, uploadBlockInfo.deviceName);
                    uploadBlockInfo.status = status;
                    if (uploadBlockInfo.compressMode == 1) {
                        ++n;
                    }
                }
            }
            this.jobDao.updateProgressAndTid(database, uploadJobInfo.id, 2030, n, uploadJobInfo.tid);
            final int[] blockSizes = blockSizes(uploadJobInfo.totalBlock);
            // Example: 10 blocks with 3 already present give 3/10*95+0 = 28.5, truncated to 28.
            final int n2 = (int) (n / (float) uploadJobInfo.totalBlock * blockSizes[1] + blockSizes[0]);
            this.jobDao.updateProgress(database, uploadJobInfo.id, -1, n2);
            uploadJobInfo.displayProgress = n2;
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        LogHelper.logFormatted("uploader", "Upload step 3: (upload.request) local=" + uploadJobInfo.fileHash + ", total=" + uploadJobInfo.totalBlock + ", progress=" + uploadJobInfo.progress);
        // When every block is already present, the job goes directly to stage 2040; otherwise up
        // to n blocks of 524288 bytes, but no more than the file size, are credited to speed.
        if (n == uploadJobInfo.totalBlock) {
            ++this.jobQueue.retryCount;
            this.onAllBlocksUploaded(uploadJobInfo);
        } else {
            uploadJobInfo.stage = 2030;
            uploadJobInfo.progress = n;
            this.jobQueue.addSpeed(Math.min(n * 524288L, uploadJobInfo.fileSize));
        }
        this.jobStore.onCancelled(uploadJobInfo);
        this.scheduleWork();
    }

    @Override
    public void removeJob(final long n) {
        final SQLiteDatabase database = this.getDatabase();
        UploadJobInfo uploadJobInfo = this.jobQueue.findJobById(n);
        if (uploadJobInfo != null) {
            this.jobQueue.jobs.remove(uploadJobInfo);
        } else {
            uploadJobInfo = this.jobDao.queryTaskById(database, n);
        }
        if (uploadJobInfo == null) {
            return;
        }
        if (uploadJobInfo.status == 1 || uploadJobInfo.status == 500) {
            this.jobQueue.adjustForJob(uploadJobInfo, false);
        }
        uploadJobInfo.status = 1000;
        database.beginTransaction();
        try {
            this.jobDao.countBlocks(database, n);
            this.jobDao.deleteById(database, n);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        this.jobStore.onStarted(uploadJobInfo);
        this.jobStore.onCompleted();
        this.scheduleWork();
    }

    /**
     * Credits the whole file size to speed and recomputes the display percentage; a null job only
     * fetches the database.
     */
    public final void onAllBlocksUploaded(final UploadJobInfo uploadJobInfo) {
        final SQLiteDatabase database = this.getDatabase();
        if (uploadJobInfo != null) {
            uploadJobInfo.stage = 2040;
            this.jobQueue.addSpeed(uploadJobInfo.fileSize);
            LogHelper.debugWithTag("uploader", "\n## Step 4: has finished uploading all blocks to server.");
            final int[] blockSizes = blockSizes(uploadJobInfo.totalBlock);
            final int n = (int) (uploadJobInfo.progress / (float) uploadJobInfo.totalBlock * blockSizes[1] + blockSizes[0]);
            this.jobDao.updateProgress(database, uploadJobInfo.id, -1, n);
            uploadJobInfo.displayProgress = n;
            LogHelper.logFormatted("uploader", "Upload step 4: (upload.block) local=" + uploadJobInfo.fileHash + ", total=" + uploadJobInfo.totalBlock + ", progress=" + uploadJobInfo.progress);
        }
    }

    public void onBlockUploaded(final UploadJobInfo uploadJobInfo, final UploadBlockInfo uploadBlockInfo) {
        LogHelper.markStart("resultStep4");
        LogHelper.errorWithTag("uploader", "\n## Step 4: Uploaded block to server: " + uploadBlockInfo);
        // The block leaves jobIds and work is scheduled before the terminal check, so its slot is
        // freed even for a cancelled job.
        this.jobQueue.jobIds.remove(uploadBlockInfo);
        this.scheduleWork();
        if (uploadJobInfo.isTerminalStatus()) {
            return;
        }
        final SQLiteDatabase database = this.getDatabase();
        database.beginTransaction();
        try {
            // Block rows are keyed by blockStart. When the new progress equals totalBlock, stage
            // 2040 is written in the same update.
            this.jobDao.updateRecord(database, uploadBlockInfo.blockStart, 2, -1, null, null);
            final int n = uploadJobInfo.progress + 1;
            if (n == uploadJobInfo.totalBlock) {
                this.jobDao.updateTaskFields(this.getDatabase(), uploadJobInfo.id, -1, 2040, n, -1, -1L, -1L, null);
            } else {
                this.jobDao.updateTaskFields(database, uploadJobInfo.id, -1, -1, n, -1, -1L, -1L, null);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        ++uploadJobInfo.progress;
        uploadBlockInfo.downloaded = 0L;
        uploadBlockInfo.status = 2;
        if (uploadJobInfo.progress == uploadJobInfo.totalBlock) {
            uploadJobInfo.stage = 2040;
            LogHelper.debugWithTag("uploader", "\n## Step 4: has finished uploading all blocks to server.");
        }
        final int[] blockSizes = blockSizes(uploadJobInfo.totalBlock);
        // Example: 20 blocks with 15 done give 15/20*98+0 = 73.5, truncated to 73.
        final int n2 = (int) (uploadJobInfo.progress / (float) uploadJobInfo.totalBlock * blockSizes[1] + blockSizes[0]);
        this.jobDao.updateProgress(database, uploadJobInfo.id, -1, n2);
        uploadJobInfo.displayProgress = n2;
        this.jobQueue.addSpeed(uploadBlockInfo.blockSize);
        // A successful block resets retryCount to 0.
        this.jobQueue.retryCount = 0;
        this.jobStore.onCancelled(uploadJobInfo);
        final long elapsedMillis = LogHelper.elapsedMillis("resultStep4");
        LogHelper.debugWithTag("test", "step4 cost : " + elapsedMillis);
        // only the first blocks, the blocks around the middle and the last blocks are logged
        if (uploadJobInfo.progress > 3 && (uploadJobInfo.progress <= uploadJobInfo.totalBlock / 2 - 2 || uploadJobInfo.progress >= uploadJobInfo.totalBlock / 2 + 2) && uploadJobInfo.progress <= uploadJobInfo.totalBlock - 3) {
            return;
        }
        LogHelper.logFormatted("uploader", "Upload step 4: (upload.block) local=" + uploadJobInfo.fileHash + ", total=" + uploadJobInfo.totalBlock + ", progress=" + uploadJobInfo.progress + ", cost=" + elapsedMillis + ", ip=" + this.getIpString(uploadJobInfo.source));
    }

    /**
     * No terminal check here: the stage moves to 2050 with the commit token whatever the job's
     * status.
     */
    public final void onCommitted(final UploadJobInfo uploadJobInfo) {
        LogHelper.debugWithTag("uploader", "\n## Step 5: Committed to server:" + uploadJobInfo);
        this.jobQueue.jobIds.remove(uploadJobInfo);
        this.jobDao.updateStageAndCommitToken(this.getDatabase(), uploadJobInfo.id, 2050, uploadJobInfo.commitToken);
        uploadJobInfo.stage = 2050;
        LogHelper.logFormatted("uploader", "Upload step 5: (upload.commit) local=" + uploadJobInfo.fileHash);
        this.scheduleWork();
    }

    @Override
    public void pause() {
        super.pause();
        // After the base pause, the in-memory job states are reset.
        this.jobQueue.resetJobStates();
    }

    public final void onFileAdded(final UploadJobInfo uploadJobInfo, final NodeModel nodeModel) {
        LogHelper.debugWithTag("uploader", "\n## Step 6: File added - upload finished:" + uploadJobInfo);
        this.jobQueue.jobIds.remove(uploadJobInfo);
        // A job that already reached a terminal status is not written again.
        if (uploadJobInfo.isTerminalStatus()) {
            this.scheduleWork();
            return;
        }
        final SQLiteDatabase database = this.getDatabase();
        database.beginTransaction();
        try {
            // Status 10000, stage 2060, a completion time and 100 percent are written in one
            // transaction.
            this.jobDao.updateTaskFields(database, uploadJobInfo.id, 10000, 2060, -1, -1, System.currentTimeMillis(), -1L, null);
            this.jobDao.updateProgress(database, uploadJobInfo.id, -1, 100);
            this.jobDao.countBlocks(database, uploadJobInfo.id);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        uploadJobInfo.stage = 2060;
        uploadJobInfo.status = 10000;
        final File file = new File(uploadJobInfo.localFile);
        // The local file is deleted when the job has a compressLevel above 0.
        if (file.exists() && uploadJobInfo.compressLevel > 0) {
            file.delete();
        }
        this.jobQueue.jobs.remove(uploadJobInfo);
        uploadJobInfo.displayProgress = 100;
        uploadJobInfo.nodeModel = nodeModel;
        // Files under 524288 bytes without autoCommit are credited to speed here, because only the
        // block path and autoCommit credit bytes earlier.
        if (uploadJobInfo.fileSize < 524288L && uploadJobInfo.autoCommit != 1) {
            this.jobQueue.addSpeed(uploadJobInfo.fileSize);
        }
        new File(uploadJobInfo.remoteFile).getName();
        // blockTotal goes up and failCount down, the counterpart of the blockDone increment in
        // onJobFailed.
        ++this.jobQueue.blockTotal;
        --this.jobQueue.failCount;
        this.jobStore.onCancelled(uploadJobInfo);
        this.jobStore.onBackupResult(uploadJobInfo);
        this.jobStore.onCompleted();
        this.scheduleWork();
        LogHelper.logFormatted("uploader", "Upload step 6: (upload.finish) local=" + uploadJobInfo.fileHash);
    }

    public UploadQueue getJobQueue() {
        return this.jobQueue;
    }

    @Override
    public void retryJob(final long n) {
        final SQLiteDatabase database = this.getDatabase();
        UploadJobInfo uploadJobInfo = this.jobQueue.findJobById(n);
        boolean requeued = false;
        if (uploadJobInfo != null) {
            if (uploadJobInfo.status == 1010 || uploadJobInfo.status == 1000) {
                this.jobDao.updateStatus(database, n, 500, -1);
                uploadJobInfo.status = 500;
                requeued = true;
            }
        } else {
            uploadJobInfo = this.jobDao.queryTaskById(this.getDatabase(), n);
            if (uploadJobInfo != null && uploadJobInfo.status != 10000) {
                requeued = uploadJobInfo.status != 1 && uploadJobInfo.status != 500;
                this.jobDao.updateStatus(database, n, 500, -1);
                uploadJobInfo.status = 500;
            }
        }
        if (uploadJobInfo == null) {
            return;
        }
        if (requeued) {
            this.jobQueue.adjustForJob(uploadJobInfo, true);
        }
        this.jobStore.onCompleted();
        this.scheduleWork();
    }

    /**
     * Returns false only for a pending job (status 1 or 500) with no worker of its own and fewer
     * than n blocks in flight. Example: with n 4, a job with 4 blocks uploading is blocked.
     */
    public final boolean isJobBlocked(final UploadJobInfo uploadJobInfo, final int n) {
        final boolean b = true;
        boolean b2;
        if (uploadJobInfo.status != 1 && uploadJobInfo.status != 500) {
            b2 = b;
        } else {
            b2 = b;
            if (!this.jobQueue.jobIds.contains(uploadJobInfo) && this.jobQueue.countBlocksForJob(uploadJobInfo.id) < n) {
                b2 = false;
            }
        }
        return b2;
    }

    public void replaceDuplicateJobs(final List<UploadJobInfo> list, final String remoteDir) {
        LogHelper.logFormatted("uploader", "Upload task: (add) file_count=" + list.size());
        LogHelper.markStart("uploader-replace-dup");
        final ArrayList<UploadJobInfo> duplicates = new ArrayList<UploadJobInfo>();
        // Existing rows are matched by remote file and must also have the same ownerQid and eid.
        final HashMap<String, UploadJobInfo> queryTasksByRemoteFile = this.jobDao.queryTasksByRemoteFile(this.getDatabase(), remoteDir);
        final Iterator<UploadJobInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            final UploadJobInfo uploadJobInfo = iterator.next();
            final UploadJobInfo existing = queryTasksByRemoteFile.get(uploadJobInfo.remoteFile);
            if (existing != null && TextUtils.equals(uploadJobInfo.ownerQid, existing.ownerQid) && TextUtils.equals(uploadJobInfo.eid, existing.eid)) {
                duplicates.add(existing);
            }
        }
        final Iterator<UploadJobInfo> duplicateIterator = duplicates.iterator();
        while (duplicateIterator.hasNext()) {
            // Each match is deleted through removeJob before the whole list is inserted, so the
            // new jobs replace the old ones.
            this.removeJob(duplicateIterator.next().id);
        }
        this.insertJobs(list);
        LogHelper.debugWithTag("uploader", "submitAndReplaceJobs cost : " + LogHelper.elapsedMillis("uploader-replace-dup"));
    }

    public void insertJobs(final List<UploadJobInfo> list) {
        if (list != null && !list.isEmpty()) {
            LogHelper.markStart("uploader-insert");
            // Once the rows are written, each job's size is added to the queue totals under its
            // id.
            final int insertTasks = this.jobDao.insertTasks(this.getDatabase(), list);
            LogHelper.debugWithTag("uploader", "Inserted " + list.size() + " took " + LogHelper.elapsedMillis("uploader-insert"));
            LogHelper.debugWithTag("uploader", "Inserted " + insertTasks + " upload job into database");
            final Iterator<UploadJobInfo> iterator = list.iterator();
            while (iterator.hasNext()) {
                final UploadJobInfo uploadJobInfo = iterator.next();
                this.jobQueue.adjustTotals(uploadJobInfo.id, uploadJobInfo.fileSize, 0L, true);
            }
            this.jobStore.onCompleted();
            this.scheduleWork();
        }
    }

    @Override
    public void restartAll(final int n) {
        // The given status is set on the in-memory jobs and on rows in status 500 or 1, and the
        // queue is emptied.
        this.jobQueue.setJobsState(n);
        this.jobQueue.jobs.clear();
        this.jobQueue.jobIds.clear();
        this.jobQueue.reset();
        final SQLiteDatabase database = this.getDatabase();
        final String accountId = this.getAccountId();
        this.jobDao.updateStatusByEidAndStatuses(database, accountId, n, 500, 1);
        // Failure reports still waiting in the handler are dropped, so they cannot act on jobs
        // that were just reset; success messages are left in place.
        this.removeMessages(5002);
        this.removeMessages(5006);
        this.removeMessages(5011);
        this.removeMessages(5013);
        this.removeMessages(5016);
        this.removeMessages(5021);
        this.removeMessages(5023);
        this.jobStore.onCompleted();
        this.scheduleWork();
    }

    public void addJobsNoDuplicate(final List<UploadJobInfo> list, final String remoteDir) {
        String absolutePath = remoteDir;
        if (TextUtils.isEmpty(remoteDir)) {
            absolutePath = File.separator;
        }
        LogHelper.logFormatted("uploader", "Upload task: (add) file_count=" + list.size());
        LogHelper.markStart("uploader-remove-dup");
        final ArrayList<UploadJobInfo> newJobs = new ArrayList<UploadJobInfo>();
        final ArrayList<UploadJobInfo> duplicates = new ArrayList<UploadJobInfo>();
        final HashMap<String, UploadJobInfo> queryTasksByRemoteFile = this.jobDao.queryTasksByRemoteFile(this.getDatabase(), absolutePath);
        final Iterator<UploadJobInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            final UploadJobInfo uploadJobInfo = iterator.next();
            final UploadJobInfo existing = queryTasksByRemoteFile.get(uploadJobInfo.remoteFile);
            // A match is retried through retryJob instead of being inserted again; every other job
            // is inserted as new.
            if (existing != null && TextUtils.equals(uploadJobInfo.ownerQid, existing.ownerQid) && TextUtils.equals(uploadJobInfo.eid, existing.eid)) {
                duplicates.add(existing);
            } else {
                newJobs.add(uploadJobInfo);
            }
        }
        final Iterator<UploadJobInfo> duplicateIterator = duplicates.iterator();
        while (duplicateIterator.hasNext()) {
            this.retryJob(duplicateIterator.next().id);
        }
        this.insertJobs(newJobs);
        LogHelper.debugWithTag("uploader", "submitJobsNoDuplicate cost : " + LogHelper.elapsedMillis("uploader-remove-dup"));
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
