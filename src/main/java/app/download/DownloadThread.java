/*
 * Base for a worker thread that fetches one URL into one save path and reports back to a
 * ThreadListener. Subclasses supply download and cancel, and run calls download on the new thread.
 * Each notify helper forwards to the listener only when one is set, so clearing the listener
 * silences a thread.
 */
package app.download;

import android.util.Log;

/**
 * One fetch of url into savePath on its own thread; run hands the work to download.
 */
public abstract class DownloadThread extends Thread {
    public String url;
    public String savePath;
    public long rangeStart = 0;
    public long rangeEnd = 0;
    public ThreadListener listener;
    public String referer;
    public int threadIndex;
    public int retryCount;

    public interface ThreadListener {
        public void onSuccess(DownloadThread downloadThread);

        public void onResponse(DownloadThread downloadThread, RangeInfo rangeInfo);

        public void onFail(DownloadThread downloadThread, int error);

        void onProgress(DownloadThread downloadThread, long progress);
    }

    public DownloadThread(String downloadUrl, String savePath) {
        url = downloadUrl;
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * The error value passed on is the retryCount field.
     */
    public void notifyFail() {
        if (listener != null) {
            listener.onFail(this, retryCount);
        }
    }

    public void notifySuccess() {
        if (listener != null) {
            listener.onSuccess(this);
        }
    }

    public void notifyResponse(RangeInfo info) {
        if (listener != null) {
            listener.onResponse(this, info);
        }
    }

    public void notifyProgress(long progress) {
        if (listener != null) {
            listener.onProgress(this, progress);
        }
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    /**
     * Stores the byte range for subclasses to use; both ends default to 0.
     */
    public void setDownloadPosition(long start, long end) {
        rangeStart = start;
        rangeEnd = end;
        Log.d("zj", "setDonloadPostion start: " + start + ", end: " + end);
    }

    public void setListener(ThreadListener downThreadCallBack) {
        listener = downThreadCallBack;
    }

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable is given, so download does all the
        // work.
        super.run();
        download();
    }


    public abstract void download();

    public abstract void cancel();
}
