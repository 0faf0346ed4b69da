package app.cloud.transfer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.backup.UserSession;
import app.download.db.TransportDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Reads the transfer list from the "transport" view (space type 4: "safe_box_transport") of the
 * user's database: the lists for the download and upload pages, and the counts the transfer tab
 * shows. Lists are read on an io thread and handed to the callback on the main thread.
 */
public class TransportWrapper {
    public final UserSession session;
    public final int spaceType;

    public TransportWrapper(UserSession session, int spaceType) {
        this.session = session;
        this.spaceType = spaceType;
    }

    public static String viewName(int spaceType) {
        return spaceType == 4 ? "safe_box_transport" : "transport";
    }

    public final SQLiteDatabase getDatabase() {
        return session.dbHelper.getWritableDatabase();
    }

    public final String getEid() {
        return session.user.extra;
    }

    public static List<TaskInfo> readAll(Cursor c) {
        List<TaskInfo> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                list.add(TaskInfo.fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Download page: unfinished downloads first, then finished ones. */
    public List<TaskInfo> queryDownloads(int spaceType) {
        return readAll(new TransportDao(viewName(spaceType)).queryDownloads(getDatabase(), getEid()));
    }

    /** Upload page: unfinished uploads first, then finished ones. */
    public List<TaskInfo> queryUploads(int spaceType) {
        return readAll(new TransportDao(viewName(spaceType)).queryUploads(getDatabase(), getEid()));
    }

    public void loadTasks(Action1<List<TaskInfo>> callback, final int spaceType) {
        deliver(new Callable<List<TaskInfo>>() {
            @Override
            public List<TaskInfo> call() {
                return queryDownloads(spaceType);
            }
        }, callback);
    }

    public void queryCompletedTasks(Action1<List<TaskInfo>> callback, final int spaceType) {
        deliver(new Callable<List<TaskInfo>>() {
            @Override
            public List<TaskInfo> call() {
                return queryUploads(spaceType);
            }
        }, callback);
    }

    public final void deliver(Callable<List<TaskInfo>> query, Action1<List<TaskInfo>> callback) {
        Observable.fromCallable(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /** Tasks paused because the phone is on mobile data (status 1020). */
    public long getTotalBytes() {
        return new TransportDao(viewName(spaceType)).countWaiting(getDatabase(), getEid());
    }

    /** Tasks waiting for Wi-Fi (status 1010). */
    public long getPendingCount() {
        return new TransportDao(viewName(spaceType)).countActive(getDatabase(), getEid());
    }

    /** Tasks paused by the user (status 1000). */
    public long getDownloadSpeed() {
        return new TransportDao(viewName(spaceType)).countPending(getDatabase(), getEid());
    }

    /** Unfinished tasks, shown as the badge of the safe box transfer button. */
    public long getUploadSpeed() {
        return new TransportDao(viewName(spaceType)).countUnfinished(getDatabase(), getEid());
    }
}
