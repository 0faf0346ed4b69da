/*
 * Runs download tasks one after another and hands their events to TaskListeners on the main
 * thread. Tasks report through onStatusChanged and onProgress from any thread, and each report
 * becomes a Handler message on the main looper. There, handleTaskStatus sends failures and
 * completions to their handlers, and both of those call scheduleNextTask to start the next pending
 * task. maxRunning is 1, so a pending task starts only when no task in activeTasks is downloading.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public abstract class DownloadTaskManager extends ListenerDispatcher {
    public Handler handler;
    public ArrayList<DownloadTask> activeTasks;
    public ArrayList<DownloadTask> completedTasks;
    public long lastProgressTime;

    public DownloadTaskManager(Context context) {
        // Message 1 is a status change, 2 a size change and 3 a status notice. For 2 and 3, any
        // other queued messages of the same kind are removed before delivery, so a backlog
        // collapses into one call.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DownloadTask task = (DownloadTask) msg.obj;
                switch (msg.what) {
                    case 1:
                        handleTaskStatus(task);
                        return;
                    case 2:
                        handler.removeMessages(2);
                        notifySizeChanged(task);
                        return;
                    case 3:
                        handler.removeMessages(3);
                        notifyStatusChanged(task);
                        return;
                    default:
                        return;
                }
            }
        };
        this.maxRunning = 1;
        this.activeTasks = new ArrayList();
        this.completedTasks = new ArrayList();
    }

    @Override
    public void onStatusChanged(DownloadTask task) {
        sendMessage(1, task);
    }

    @Override
    public void onProgress(DownloadTask task) {
        // Progress is forwarded at most every 500 ms
        if (System.currentTimeMillis() - lastProgressTime >= 500) {
            postMessage(2, task, 0);
            lastProgressTime = System.currentTimeMillis();
        }
    }

    /**
     * Status 50 goes to onTaskError, 60 to onTaskComplete, and any other status only notifies
     * progress listeners.
     */
    public void handleTaskStatus(DownloadTask task) {
        switch (task.getStatus()) {
            case 50:
                onTaskError(task);
                return;
            case 60:
                onTaskComplete(task);
                return;
            default:
                notifyProgress(task);
                return;
        }
    }

    public final int countDownloading() {
        int count = 0;
        if (activeTasks != null) {
            synchronized (activeTasks) {
                for (DownloadTask task : activeTasks) {
                    if (task.isDownloading()) {
                        count++;
                    }
                }
            }
        }
        Log.e("BaseDownloadTaskManager", "downloading task count: " + count);
        return count;
    }

    /**
     * Returns the first pending task in list order, or null.
     */
    public DownloadTask findPendingTask() {
        synchronized (activeTasks) {
            for (DownloadTask task : activeTasks) {
                if (task.isPending()) {
                    return task;
                }
            }
            return null;
        }
    }

    /**
     * A failed task stays in activeTasks, and the next pending task is still scheduled.
     */
    public void onTaskError(DownloadTask task) {
        Log.d("BaseDownloadTaskManager", "onTaskError error: " + task.errorCode);
        notifyProgress(task);
        scheduleNextTask();
    }

    public void onTaskComplete(DownloadTask task) {
        removeFromList(activeTasks, task);
        completedTasks.add(task);
        notifyProgress(task);
        scheduleNextTask();
    }

    /**
     * Size is checked again inside the lock, since the list may be emptied between the first check
     * and taking the lock.
     */
    public final void removeFromList(ArrayList<DownloadTask> list, DownloadTask task) {
        if (list != null && list.size() > 0) {
            synchronized (list) {
                if (list.size() > 0) {
                    list.remove(task);
                }
            }
        }
    }

    public final void sendMessage(int what, Object obj) {
        postMessage(what, obj, 0);
    }

    public final void postMessage(int what, Object obj, long delayMillis) {
        Message message = handler.obtainMessage(what);
        message.obj = obj;
        if (delayMillis > 0) {
            handler.sendMessageDelayed(message, delayMillis);
        } else {
            handler.sendMessage(message);
        }
    }

    public void scheduleNextTask() {
        if (countDownloading() < maxRunning) {
            DownloadTask task = findPendingTask();
            if (task != null) {
                startTask(task);
                notifyProgress(task);
            }
        }
    }
}
