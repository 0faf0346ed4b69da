/*
 * Polls the bound download manager's cache and upload store by sending itself message 1000, folds
 * both snapshots into a DualStats, and reports activity changes to StateListeners. Each poll
 * reschedules the next one, every 500 ms while either side runs and every 5 s while idle. Download
 * and upload queue events call restartTimer to poll at once. Binding a source subscribes a
 * listener to it and unsubscribes the previous one; release drops both sources and all state
 * listeners.
 */
package transport.task;

import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import app.async2.AsyncProxy;
import app.cloud.upload.UploadJobWrapper;
import app.cloud.upload.UploadQueue;
import app.download.db.TransportDao;
import app.download.manager.DownloadCache;
import app.download.manager.DownloadManager2;
import app.manager.GlobalManager;
import app.task.net.SpeedStats;
import transport.listener.GlobalListener;
import upload.listener.QueueListener;

/**
 * @Description: DownloadCache + UploadQueue >>> DualStats
 */
public class TransferManager extends AsyncProxy<TransferTag> implements TransferTag {

    public final StateListenerHub states = new StateListenerHub();
    public final DualStats stats = new DualStats();

    /**
     * Both the start and the finish of the download queue trigger an immediate poll; cancel does
     * not.
     */
    public final GlobalListener taskListener = new GlobalListener() {


        @Override
        public void onBegin(final DownloadCache cache) {
            restartTimer();
        }

        @Override
        public void onComplete() {
            restartTimer();
        }

        @Override
        public void onCancel() {
        }
    };
    /**
     * Queued and stopped upload queues trigger an immediate poll; completion does not.
     */
    public final QueueListener storeListener = new QueueListener() {

        @Override
        public void onCompleted() {
        }


        @Override
        public void onStopped() {
            restartTimer();
        }


        @Override
        public void onQueued(UploadQueue queue) {
            restartTimer();
        }
    };
    public final TransportDao cache;

    public UploadJobWrapper sourceStore;

    public DownloadManager2 currentTask;

    public boolean active = false;

    public int interval = 5 * 1000;//检查间隔

    public TransferManager(String type) {
        // Queues the first poll from the constructor, so polling starts without any bind call.
        sendEmptyMessage(1000);
        cache = new TransportDao(type);
    }

    @Override
    public Class<TransferTag> getInterfaceClass() {
        return TransferTag.class;
    }

    public void addStateListener(StateListener listener) {
        states.addListener(listener);
    }

    public void clearStateListeners() {
        states.clearListeners();
    }

    public final DownloadCache snapshotCache() {

        DownloadCache cache = (currentTask == null) ? null : currentTask.getCache();
        if (cache == null) {
            return null;
        }

        // Refreshes the network type on the live cache before it is copied into the stats.
        cache.refreshNetworkType();

        return cache;
    }

    public final UploadQueue snapshotStore() {
        UploadQueue store = sourceStore == null ? null : sourceStore.getQueue();

        if (store == null) {
            return null;
        }

        store.refreshNetworkState();

        return store;
    }

    public boolean isDownloading() {
        return active;
    }

    public void removeStateListener(StateListener listener) {
        states.removeListener(listener);
    }


    /**
     * Copies both snapshots, with a null one clearing its side, then derives the interval and
     * activity flag from the result; stats.reset() here only zeroes the cached progress.
     */
    public synchronized boolean updateState() {
        stats.isActive();
        stats.reset();
        stats.setPrimary(snapshotCache());
        stats.setSecondary(snapshotStore());

        updateInterval();

        boolean currentlyActive = stats.isActive();
        active = currentlyActive;
        return active;
    }

    public final void restartTimer() {
        sendEmptyMessage(1000);
    }


    public void bindTask(DownloadManager2 task) {
        if (currentTask != null) {
            currentTask.removeStateListener(taskListener);
        }
        // A null argument leaves the old task bound but unsubscribed from its listener.
        if (task != null) {
            currentTask = task;
            currentTask.addStateListener(taskListener);
        }

    }

    public void bindStore(UploadJobWrapper store) {
        if (sourceStore != null) {
            sourceStore.removeQueueListener(storeListener);
        }
        if (store != null) {
            sourceStore = store;
            sourceStore.addQueueListener(storeListener);
        }

    }

    public final boolean updateInterval() {

        int newInterval = stats.isActive() ? 500 : (5 * 1000);
        if (newInterval == interval) {
            return false;
        } else {
            interval = newInterval;
            return true;
        }
    }

    @Override
    public void release() {
        super.release();

        this.sourceStore = null;
        this.currentTask = null;

        clearStateListeners();
    }

    @Override
    public void markDestroyed() {
        super.markDestroyed();
        stats.reset();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // prev is the activity seen by the last poll, compared with the fresh state to pick a
        // callback. Becoming active resets progress and calls onUpdate. Becoming idle calls
        // onStart and, when the database holds no unfinished rows for the session user, resets and
        // saves SpeedStats. Staying active calls onStop; staying idle calls nothing.
        if (msg.what == 1000) {
            boolean prev = stats.isActive();

            try {
                updateState();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            if (prev != stats.isActive()) {
                if (stats.isActive()) {
                    stats.reset();
                    states.onUpdate(stats);
                } else {
                    states.onStart(stats);
                    stats.reset();
                    try {
                        SQLiteDatabase db = GlobalManager.getSession().dbHelper.getWritableDatabase();
                        String uid = GlobalManager.getSession().user.extra;
                        long uncount = cache.countUnfinished(db, uid);
                        if (uncount == 0) {
                            SpeedStats.resetStats();
                            SpeedStats.saveStats();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (stats.isActive()) {
                    states.onStop(stats);
                }
            }

            // Cancelling pending 1000 messages first keeps a single poll scheduled even after
            // restartTimer has queued extra ones.
            cancelMessages(1000);
            sendMessageDelayed(1000, interval, 0, 0);
        }

        // Returns true for any message, including ones other than 1000.
        return true;
    }

}
