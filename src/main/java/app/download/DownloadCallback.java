package app.download;

/**
 * 下载任务的回调接口
 */
public interface DownloadCallback {
    /**
     * Both receive the task whose thread has just started or finished.
     */
    void onThreadStarted(DownloadTask task);
    void onThreadFinished(DownloadTask task);
}
