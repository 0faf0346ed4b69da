/*
 * A Runnable, posted to the main thread, that tells the manager's listener about a failed download
 * if a listener is set. It then clears the manager's downloader so that a later start can begin a
 * new attempt.
 */
package app.download.manager2;

import app.download.DownloadTask;

public class NotifyFailedTask implements Runnable {

    private final ManagerCallback owner;
    private final DownloadTask task;

    public NotifyFailedTask(ManagerCallback callback, DownloadTask task) {
        this.owner = callback;
        this.task = task;
    }

    @Override
    public void run() {
        if (DownloadManager.getListener(ManagerCallback.getManager(owner)) != null) {
            DownloadManager.getListener(ManagerCallback.getManager(owner)).onDownloadFailed(task);
        }
        DownloadManager.setDownloader(ManagerCallback.getManager(owner), null);
    }

}
