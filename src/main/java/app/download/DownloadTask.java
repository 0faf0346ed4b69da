/*
 * Holds the state shared by every download task and reports changes to one DownloadCallback.
 * status is a number code: isPending and isDownloading test for 10 and 20, markStarted sets 20 and
 * markPaused sets 30. The default thread callbacks only forward a status or progress notice to the
 * listener.
 */
package app.download;

import java.util.List;

public abstract class DownloadTask implements DownloadThread.ThreadListener {
    public int status = 10;
    public int errorCode = 6;
    public long totalSize;
    public String url;
    public String savePath;
    public DownloadCallback listener;
    public List<String> urls;
    public int urlCount;
    public RetryCondition networkChecker;

    @Override
    public void onSuccess(DownloadThread downloadThread) {
        notifyStatusChanged();
    }

    @Override
    public void onFail(DownloadThread downloadThread, int error) {
        notifyStatusChanged();
    }

    @Override
    public void onProgress(DownloadThread downloadThread, long progress) {
        notifyProgress();
    }

    public int getStatus() {
        return status;
    }

    public String getSavePath() {
        return savePath;
    }

    public boolean isPending() {
        return status == 10;
    }

    public boolean isDownloading() {
        return status == 20;
    }

    /**
     * Both notify methods do nothing while no listener is set.
     */
    public void notifyProgress() {
        if (listener != null) {
            listener.onProgress(this);
        }
    }

    public void notifyStatusChanged() {
        if (listener != null) {
            listener.onStatusChanged(this);
        }
    }

    public void setListener(DownloadCallback downCallback) {
        listener = downCallback;
    }

    public void markStarted() {
        status = 20;
    }

    public void markPaused() {
        status = 30;
    }
}
