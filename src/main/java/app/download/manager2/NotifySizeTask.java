/*
 * A Runnable, posted to the main thread, that passes a progress update to the manager's listener
 * when one is set. Unlike the success and failure tasks, it leaves the downloader in place.
 */
package app.download.manager2;

import app.download.DownloadTask;

public class NotifySizeTask implements Runnable {

    private final ManagerCallback owner;
    private final DownloadTask task;

    public NotifySizeTask(ManagerCallback callback, DownloadTask task) {
        this.owner = callback;
        this.task = task;
    }

    @Override
    public void run() {
        if (DownloadManager.getListener(ManagerCallback.getManager(owner)) != null) {
            DownloadManager.getListener(ManagerCallback.getManager(owner)).onDownloadSizeChanged(task);
        }
    }

}
