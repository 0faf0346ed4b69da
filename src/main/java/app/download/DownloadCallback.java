package app.download;

/**
 * 下载任务的回调接口
 */
public interface DownloadCallback {
    /**
     * Both receive the task whose status or downloaded size has just changed.
     */
    void onStatusChanged(DownloadTask task);
    void onProgress(DownloadTask task);
}
