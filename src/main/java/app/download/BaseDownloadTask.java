/*
 * Downloads a task's URL list into numbered segment files, one file per URL, keeping up to
 * threadCount DownloadThreads running at once. launchDownload resolves the save path, counts bytes
 * already on disk and calls fillThreadPool. fillThreadPool picks the next segment with no final
 * file and no running thread, and starts a thread that writes to its .tmp path. Thread callbacks
 * drive the rest: onSuccess renames the .tmp file and refills the pool, onFail fails the task once
 * no thread is left, and onProgress adds to finishedSize. The threads list is shared state guarded
 * by locking on the list itself, while finishedSize is guarded by progressLock.
 */
package app.download;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class BaseDownloadTask extends DownloadTask {
    /**
     * Bytes downloaded so far across all segments; launchDownload seeds it from disk, and
     * onResponse and onProgress change it under progressLock.
     */
    public long finishedSize;
    public int threadCount = 1;  //多线程下载的线程数量
    public int httpCount = 1; //多http下载的链接数量
    /**
     * Threads currently running; every read or change locks this list, and fillThreadPool compares
     * its size against threadCount.
     */
    public List<DownloadThread> threads = new ArrayList();
    /**
     * Passed to each HttpMultiThreadDownload built by createDownloadThread.
     */
    public int retryCount = 3;
    /**
     * Extra request headers, set on each new thread only when not null.
     */
    public HashMap<String, String> headers;
    private final Object progressLock = new Object();

    public BaseDownloadTask() {
        this.urls = new ArrayList();
    }

    /**
     * Appends "_" and the index to savePath, building savePath first if it is empty; a negative
     * index returns savePath itself. Example: savePath "/d/a.bin" and index 2 give "/d/a.bin_2".
     */
    public String getSegmentPath(int index) {
        if (TextUtils.isEmpty(savePath)) {
            savePath = buildSavePath();
        }
        StringBuilder sb = new StringBuilder(savePath);
        if (index >= 0) {
            sb.append("_");
            sb.append(index);
        }
        return sb.toString();
    }

    /**
     * Returns the lowest index whose final segment file is absent and whose URL no thread is
     * fetching, or -1 when none qualifies. A leftover .tmp file does not count as present, so its
     * segment can be picked again.
     */
    public int findNextSegmentIndex() {
        for (int i = 0; i < urlCount; i++) {
            String segmentPath = getSegmentPath(i);
            if (!new File(segmentPath).exists() && !isUrlDownloading(urls.get(i))) {
                return i;
            }
        }
        return -1;
    }


    public String toTempPath(String path) {
        return path + ".tmp";
    }


    /**
     * Compares against each running thread's url while holding the threads lock, so two indices
     * sharing one URL are treated as the same work in progress.
     */
    public final boolean isUrlDownloading(String downloadUrl) {
        boolean found = false;
        synchronized (threads) {
            Iterator it = threads.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (downloadUrl.equals(((DownloadThread) it.next()).url)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    // Sums finished segment files, falling back to their .tmp parts
    public final long computeDownloadedSize() {
        long downloadedSize = 0;
        for (int i = 0; i < urlCount; i++) {
            String segmentPath = getSegmentPath(i);
            long fSize = getFileSize(segmentPath);
            // A final file of length 0 is treated like an absent one, and its .tmp size is used
            // instead.
            if (fSize == 0) {
                fSize = getFileSize(segmentPath + ".tmp");
            }
            downloadedSize += fSize;
        }
        return downloadedSize;
    }



    /**
     * With a single URL the lone segment file savePath_0 is renamed to savePath; with several URLs
     * the numbered files stay as they are.
     */
    public void finalizeSingleFile() {
        if (urlCount == 1) {
            renameFile(getSegmentPath(0), savePath);
        }
    }
    /**
     * Strips the last ".tmp" from the path; any other path is ignored.
     */
    public void renameTempFile(String path) {
        if (path != null && path.endsWith(".tmp")) {
            renameFile(path, path.substring(0, path.lastIndexOf(".tmp")));
        }
    }


    /**
     * Returns false when src does not exist, otherwise the result of File.renameTo.
     */
    public boolean renameFile(String src, String dst) {
        File srcFile = new File(src);
        boolean result = false;
        if (srcFile.exists()) {
            result = srcFile.renameTo(new File(dst));
        }
        Log.i("BaseDownloadTask", "renameFileTo src: " + src + ", dst: " + dst + ", result: " + result);
        return result;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getHttpCount() {
        return httpCount;
    }

    /**
     * The thread is dropped from the list first, so fillThreadPool sees a free slot. If its .tmp
     * file exists, it becomes the final segment file and the pool is refilled; otherwise a new
     * thread fetches the same URL and path again. All of this runs under the threads lock.
     */
    @Override
    public void onSuccess(DownloadThread downThread) {
        Log.i("BaseDownloadTask", "onThreadSucess downloadThread: " + downThread + ", downloadThread.mSavePath: " + downThread.savePath + ", mFinishedFileSize: " + finishedSize);
        synchronized (threads) {
            threads.remove(downThread);

            if (isSegmentFileExists(downThread)) {
                renameTempFile(downThread.getSavePath());
                fillThreadPool();
            } else {
                startSegmentThread(downThread.url, downThread.savePath);
            }
        }
    }

    /**
     * With one URL, a positive content length from the response becomes totalSize.
     */
    @Override
    public void onResponse(DownloadThread thread, RangeInfo rangeInfo) {
        long cLen = rangeInfo.getTotalSize();
        Log.i("BaseDownloadTask", "onResponseReturned downloadThread: " + thread + ", contentLength: " + cLen + ", mFinishedFileSize: " + finishedSize + ", mTotalSize: " + this.totalSize);
        // The bytes already counted for the existing file are taken off and the response position
        // is counted instead. Example: a 400-byte .tmp file with position 0 lowers finishedSize by
        // 400.
        File saveFile = new File(thread.getSavePath());
        long existingSize = saveFile.exists() ? saveFile.length() : 0;
        if (urlCount == 1 && cLen > 0) {
            totalSize = cLen;
        }
        synchronized (progressLock) {
            finishedSize += rangeInfo.getPosition() - existingSize;
        }
    }

    /**
     * The failed thread is removed under the lock; markFailed runs after the lock is released and
     * sets status 50.
     */
    @Override
    public final void onFail(DownloadThread downloadThread, int errCode) {
        synchronized (threads) {
            Log.e("BaseDownloadTask", "onThreadFail downloadThread: " + downloadThread + ", downloadThread.mSavePath: " + downloadThread.savePath + ", mThreadList: " + threads);
            threads.remove(downloadThread);
            // The task only fails once its last thread has failed
            if (threads.size() > 0) {
                return;
            }
        }
        markFailed(downloadThread, errCode);
    }


    /**
     * Adds the thread's progress delta to finishedSize and reads the sum under progressLock, so
     * concurrent threads do not lose updates. If status is no longer 20, either every thread is
     * cancelled through markPaused or, when the list is already empty, only the reporting thread
     * is cancelled, and nothing is published.
     */
    @Override
    public final void onProgress(DownloadThread downThread, long progress) {
        long currentSize;
        synchronized (progressLock) {
            finishedSize += progress;
            currentSize = finishedSize;
        }
        if (!isDownloading()) {
            // The task is no longer running: stop what is still downloading
            if (!threads.isEmpty()) {
                markPaused();
            } else {
                downThread.cancel();
            }
            Log.e("BaseDownloadTask", "task stopped, but thread exist, mDownloadStatus: " + this.status + ", downloadThread: " + downThread);
            return;
        }
        onProgressUpdate(currentSize);
    }


    /**
     * Status must be 20 before doStart runs, because startSegmentThread only starts threads while
     * isDownloading is true.
     */
    @Override
    public void markStarted() {
        Log.e("BaseDownloadTask", "startDownload downloadStatus: " + status);
        super.markStarted();
        doStart();
    }

    /**
     * Subclass hook that does the work of starting the download.
     */
    public abstract void doStart();

    /**
     * Each thread is cancelled and its listener cleared, so its later callbacks are dropped by
     * DownloadThread's null checks. The list is emptied and status set to 30 inside the lock, so
     * startSegmentThread cannot add a thread in between.
     */
    @Override
    public void markPaused() {
        synchronized (threads) {
            Log.i("BaseDownloadTask", "stopDownload() mThreadList：" + threads);
            for (DownloadThread downloadThread : threads) {
                downloadThread.cancel();
                downloadThread.setListener(null);
            }
            threads.clear();
            super.markPaused();
            Log.e("BaseDownloadTask", "stopDownload() end mThreadList：" + threads);
        }
    }

    public void addUrl(String downloadUrl) {
        urls.add(downloadUrl);
    }

    /**
     * Checks the thread's own save path, which for pool threads is the .tmp path.
     */
    public boolean isSegmentFileExists(DownloadThread downloadThread) {
        if (new File(downloadThread.getSavePath()).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Builds an HttpMultiThreadDownload that reports back to this task, with retryCount,
     * networkChecker as retry condition, httpCount as its thread count and the task url as
     * referer.
     */
    public DownloadThread createDownloadThread(String downloadUrl, String filePath) {
        HttpMultiThreadDownload downloadThread = new HttpMultiThreadDownload(downloadUrl, filePath, retryCount);
        downloadThread.setListener(this);
        downloadThread.setRetryCondition(networkChecker);
        downloadThread.setThreadCount(httpCount);
        downloadThread.setReferer(url);
        downloadThread.setTempSuffix("0");
        if (headers != null) {
            downloadThread.setHeaders(headers);
        }
        return downloadThread;
    }


    /**
     * fileSize is not used; the listener reads progress from the task itself.
     */
    public void onProgressUpdate(long fileSize) {
        onPublishProgress();
        notifyProgress();
    }

    /**
     * Stores the code and sets status 50, which DownloadTaskManager routes to onTaskError.
     */
    public void markFailed(DownloadThread downloadThread, int errorCode) {
        this.errorCode = errorCode;
        status = 50;
        notifyStatusChanged();
    }


    public final void onPublishProgress() {}


    /**
     * Without a save path or URLs, it reports through DownloadTask.onFail, which only notifies the
     * listener and leaves status unchanged. Otherwise the URL count is fixed, bytes already on
     * disk are counted so progress resumes from there, status becomes 20 and the pool is filled.
     */
    public final void launchDownload() {
        savePath = buildSavePath();
        if (TextUtils.isEmpty(savePath) || urls == null || urls.size() <= 0) {
            super.onFail(null, 6);
            return;
        }
        urlCount = urls.size();
        finishedSize = computeDownloadedSize();
        httpCount = getHttpCount();
        Log.e("BaseDownloadTask", "downloadFile() mThreadCount: " + threadCount + ", mHttpCount: " + httpCount + ", mDownloadUrlCount: " + urlCount + ", mFinishedFileSize: " + finishedSize);
        status = 20;
        notifyStatusChanged();
        fillThreadPool();
    }


    /**
     * When a network checker is set and says not to retry, the task fails with error code 10
     * instead of starting. Otherwise the parent directory is created, and the new thread is added
     * and started only if the task is still downloading once the lock is taken; if not, it is
     * never started.
     */
    public void startSegmentThread(String downloadUrl, String path) {
        if (networkChecker != null && !networkChecker.shouldRetry()) {
            errorCode = 10;
            status = 50;
            notifyStatusChanged();
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        Log.i("BaseDownloadTask", "downloadFile downloadUrl: " + downloadUrl + ", savePath: " + path + ",mFinishedFileSize : " + finishedSize);
        DownloadThread downloadThread = createDownloadThread(downloadUrl, path);
        synchronized (threads) {
            if (isDownloading()) {
                threads.add(downloadThread);
                downloadThread.start();
            }
        }
    }


    /**
     * Sets status 60, which DownloadTaskManager routes to onTaskComplete.
     */
    public void markFinished() {
        Log.i("BaseDownloadTask", "downloadFinish savePath: " + savePath);
        status = 60;
        notifyStatusChanged();
    }


    /**
     * Subclass supplies the base path that segment paths extend.
     */
    public abstract String buildSavePath();


    /**
     * Tries one segment per free slot, from the current list size up to threadCount; for example,
     * threadCount 3 with 1 thread running tries two more. The lock is reentrant, so
     * startSegmentThread can lock the list again inside this loop.
     */
    public void fillThreadPool() {
        synchronized (threads) {
            Log.i("BaseDownloadTask", "download() mThreadCount: " + threadCount + ", c.size(): " + threads.size());
            for (int i = threads.size(); i < threadCount; i++) {
                int nextSegmentIndex = findNextSegmentIndex();
                Log.i("BaseDownloadTask", "download() index: " + nextSegmentIndex);
                if (nextSegmentIndex != -1) {
                    String segmentPath = getSegmentPath(nextSegmentIndex);
                    // Threads write to the .tmp path, and onSuccess renames it once the file is
                    // complete.
                    startSegmentThread(this.urls.get(nextSegmentIndex), toTempPath(segmentPath));
                } else if (threads.size() == 0) {  // no segment left and no thread running: the download is done
                    notifyProgress();
                    finalizeSingleFile();
                    markFinished();
                    return;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Returns 0 when the file does not exist.
     */
    public final long getFileSize(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }
}
