/*
 * Fans task events out to a list of TaskListeners, locking the list while each loop runs so
 * changes to it from another thread do not disturb the loop. maxRunning is left for subclasses to
 * set, and startTask starts a task through its markStarted.
 */
package app.download;

import java.util.ArrayList;
import java.util.List;

public abstract class ListenerDispatcher implements DownloadCallback {
    public int maxRunning;
    public List<TaskListener> listeners;

    public ListenerDispatcher() {
        this.listeners = new ArrayList();
    }

    /**
     * Listeners are called in list order while the lock is held, so a listener that blocks delays
     * the rest.
     */
    public void notifySizeChanged(DownloadTask task) {
        if (listeners != null) {
            synchronized (listeners) {
                for (TaskListener listener : listeners) {
                    listener.onDownloadSizeChanged(task);
                }
            }
        }
    }

    public void notifyStatusChanged(DownloadTask task) {
        if (listeners != null) {
            synchronized (listeners) {
                for (TaskListener listener : listeners) {
                    listener.onStatusChanged(task);
                }
            }
        }
    }

    public void notifyProgress(DownloadTask task) {
        if (listeners != null) {
            synchronized (listeners) {
                for (TaskListener listener : listeners) {
                    listener.onProgress(task);
                }
            }
        }
    }

    /**
     * A null task is ignored.
     */
    public void startTask(DownloadTask task) {
        if (task != null) {
            task.markStarted();
        }
    }

    public interface TaskListener {
        public void onStatusChanged(DownloadTask task);

        public void onProgress(DownloadTask task);

        public void onDownloadSizeChanged(DownloadTask task);
    }
}
