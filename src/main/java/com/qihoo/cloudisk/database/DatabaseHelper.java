/*
 * Manages one shared SQLite database through OrmLite. getInstance hands out a single helper and
 * counts its callers, and close shuts the database only when that count falls back to zero. The
 * first readable or writable open points SQLite's temporary storage at a databaseTemp folder under
 * the app's files directory. A new database gets its tables from onCreate in one pass. An older
 * one is brought forward by onUpgrade, which runs the numbered steps from getUpgradeTasks in
 * ascending order, while the typed DAO getters each build their DAO on first use and cache it in a
 * public field.
 */
package com.qihoo.cloudisk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.qihoo.cloudisk.function.file.file_category.TimelineDayRecord;
import com.qihoo.cloudisk.function.file.file_category.TimelineImageRecord;
import com.qihoo.cloudisk.function.preview.pdf.model.PreviewRecord;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.ImgUploadedItem;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadedItem;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.VideoUploadedItem;
import com.qihoo.cloudisk.videoplayer.VideoProgressRecord;
import com.privelin.model.LocalBook;
import com.privelin.model.LocalBookChapter;
import com.privelin.model.LocalBookMark;

import app.log.LogHelper;
import app.common.util.Preconditions;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Database Helper class used to manage the creation and upgrading of your database. This class also usually provides
 * the DAOs used by the other classes.
 * <p>
 * 更新规则
 * CREATE TABLE 只负责创建最新的表,不做更新性质的 DDL操作
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "Eyun.db";
    /**
     * Raising this makes the open helper call onUpgrade with the stored and new versions; a
     * version with no entry in getUpgradeTasks is simply skipped.
     */
    private static final int DATABASE_VERSION = 20;

    /**
     * Counts getInstance calls not yet matched by close; each getInstance needs one matching close
     * so the count can reach zero and release the shared helper.
     */
    public static final AtomicInteger openCount = new AtomicInteger(0);
    /**
     * Kept so the temp-directory setup can find the app's files directory.
     */
    public Context context;

    public RuntimeExceptionDao<LocalBookChapter, Integer> localBookChapterDao = null;
    public RuntimeExceptionDao<PreviewRecord, String> previewRecordDao = null;
    public RuntimeExceptionDao<LocalBook, Integer> localBookDao = null;
    public RuntimeExceptionDao<LocalBookMark, Integer> bookMarkDao = null;

    public RuntimeExceptionDao<TimelineImageRecord, String> timelineImageDao = null;
    public RuntimeExceptionDao<TimelineDayRecord, String> timelineDayDao = null;
    public RuntimeExceptionDao<VideoProgressRecord, String> videoProgressDao = null;

    /**
     * Shared helper set by getInstance and cleared by close when openCount reaches zero, after
     * which the next getInstance builds a new one.
     */
    public static DatabaseHelper instance = null;


    /**
     * Opens Eyun.db at DATABASE_VERSION; callers normally go through getInstance so the open count
     * stays right.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static boolean tempDirSet = false;

    @Override
    public SQLiteDatabase getReadableDatabase() {
        synchronized (this) {
            if (!tempDirSet) {
                SQLiteDatabase db;
                try {
                    File tempDir = new File(context.getFilesDir(), "databaseTemp/");
                    // The mkdir result is not checked; it is false when the folder already exists,
                    // which is normal after the first run.
                    tempDir.mkdir();
                    db = super.getReadableDatabase();
                    db.execSQL("PRAGMA temp_store_directory = '" + tempDir.getAbsolutePath() + "'");
                    tempDirSet = true;
                    return super.getReadableDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Same one-time setup as getReadableDatabase, sharing the same flag, so whichever of the
        // two runs first does it.
        synchronized (this) {
            if (!tempDirSet) {
                SQLiteDatabase db;
                try {
                    File tempDir = new File(context.getFilesDir(), "databaseTemp/");
                    tempDir.mkdir();
                    db = super.getWritableDatabase();
                    db.execSQL("PRAGMA temp_store_directory = '" + tempDir.getAbsolutePath() + "'");
                    tempDirSet = true;
                    return super.getWritableDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.getWritableDatabase();
    }

    /**
     * Synchronized on the class, the lock close also takes, so creating, counting and releasing
     * the instance never interleave. The Context of the first call is the one kept; later contexts
     * are ignored until close releases the instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        openCount.incrementAndGet();
        return instance;
    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // A failing createTable skips every table after it in this list; the exception is logged
        // and not rethrown.
        try {
            TableUtils.createTable(connectionSource, LocalBookMark.class);
            TableUtils.createTable(connectionSource, LocalBook.class);
            TableUtils.createTable(connectionSource, LocalBookChapter.class);
            TableUtils.createTable(connectionSource, PreviewRecord.class);

            TableUtils.createTable(connectionSource, TimelineImageRecord.class);
            TableUtils.createTable(connectionSource, TimelineDayRecord.class);
            TableUtils.createTable(connectionSource, VideoProgressRecord.class);
            // UploadedItem's table is ImgUploadedItem's too (both img_uploaded_record).
            TableUtils.createTable(connectionSource, UploadedItem.class);
            TableUtils.createTable(connectionSource, VideoUploadedItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogHelper.errorWithTag(TAG, e.getMessage());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // 依次执行旧版本之后到新版本为止的每个升级步骤
        final SparseArray<Runnable> tasks = getUpgradeTasks(connectionSource, sqLiteDatabase);

        // oldVersion is advanced before each lookup, so the current version's step is not rerun:
        // going from 17 to 20 runs steps 18, 19 and 20 in that order.
        while (++oldVersion <= newVersion) {
            Runnable r = tasks.get(oldVersion);
            if (r != null) {
                r.run();
            }
        }

    }

    /**
     * Maps each target version to the work that brings the schema up to it. Every step catches its
     * own exceptions, so a failed step is only logged and onUpgrade carries on with the next one.
     */
    public final SparseArray<Runnable> getUpgradeTasks(final ConnectionSource connectionSource,
                                                       final SQLiteDatabase database) {

        final SparseArray<Runnable> ret = new SparseArray<>();
        ret.append(16, new Runnable() {
            @Override
            public void run() {
                try {
                    // IfNotExists lets this step pass without error when the tables are already
                    // there.
                    TableUtils.createTableIfNotExists(connectionSource, TimelineImageRecord.class);
                    TableUtils.createTableIfNotExists(connectionSource, TimelineDayRecord.class);
                } catch (SQLException e) {
                    e.printStackTrace();

                }
            }
        });
        ret.append(17, new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.createTableIfNotExists(connectionSource, UploadedItem.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        ret.append(18, new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.createTableIfNotExists(connectionSource, VideoProgressRecord.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });

        ret.append(19, new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.debugWithTag(this.getClass().getName(), "patch 19");
                    // The INSERT below writes into video_progress_v2, so that table has to exist
                    // before the copy runs.
                    TableUtils.createTableIfNotExists(connectionSource, VideoProgressRecord.class);
                    // Rows are copied and the old table dropped only when video_progress is
                    // present, so a database without it, or one where this step already ran,
                    // passes through unchanged.
                    if (isTableExists(DatabaseHelper.this, "video_progress", database)) {
                        database.execSQL("INSERT INTO video_progress_v2(id, eid, qid, remotePath, progress) SELECT id, eid, qid, remotePath, progress FROM video_progress");
                        database.execSQL("DROP TABLE video_progress");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ret.append(20, new Runnable() {
            @Override
            public void run() {
                try {
                    // Dropping with errors ignored and then creating again leaves the
                    // uploaded-image table empty, so earlier rows are discarded. The video table
                    // uses plain createTable, so if it already exists the exception ends this step
                    // after the image table is rebuilt.
                    TableUtils.dropTable(connectionSource, ImgUploadedItem.class, true);
                    TableUtils.createTable(connectionSource, ImgUploadedItem.class);
                    TableUtils.createTable(connectionSource, VideoUploadedItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return ret;
    }

    public static boolean isTableExists(DatabaseHelper helper, String tableName, SQLiteDatabase database) {
        return helper.checkTableExists(tableName, database);
    }

    /**
     * Requires an open, non-null database and throws otherwise. Looks the name up in sqlite_master
     * as a bound parameter and returns true when at least one row matches.
     */
    public final boolean checkTableExists(String table, SQLiteDatabase db) {
        Preconditions.checkNotNull(db);
        Preconditions.checkState(db.isOpen(), "database is not open");

        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(table)});
        if (cursor != null) {
            try {
                // The cursor is closed in the finally block on both the true and false paths.
                if (cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns the Database Access Object (DAO) for the LocalBook class. It will create it or just give the cached
     * value.
     */
    public RuntimeExceptionDao<LocalBook, Integer> getLocalBookDao() {
        // Built on the first call and reused after; the other DAO getters below follow the same
        // pattern.
        if (localBookDao == null) {
            localBookDao = getRuntimeExceptionDao(LocalBook.class);
        }
        return localBookDao;
    }


    /**
     * Returns the Database Access Object (DAO) for the LocalBookChapter class. It will create it or just give the cached
     * value.
     */
    public RuntimeExceptionDao<LocalBookChapter, Integer> getLocalBookChapterDao() {
        if (localBookChapterDao == null) {
            localBookChapterDao = getRuntimeExceptionDao(LocalBookChapter.class);
        }
        return localBookChapterDao;
    }

    /**
     * Close the database once the last user has released it and clear the cached bookmark DAO.
     */
    @Override
    public void close() {
        // Takes the class lock that getInstance holds, so a close cannot race a new getInstance.
        // Calls that leave the count above zero only decrement it; the call that reaches zero
        // closes the database and clears instance so the next getInstance starts fresh.
        synchronized (DatabaseHelper.class) {
            if (openCount.decrementAndGet() == 0) {
                super.close();
                bookMarkDao = null;
                instance = null;
            }
        }


    }


    public RuntimeExceptionDao<LocalBookMark, Integer> getLocalBookMarkDao() {
        if (bookMarkDao == null) {
            bookMarkDao = getRuntimeExceptionDao(LocalBookMark.class);
        }
        return bookMarkDao;
    }

    public RuntimeExceptionDao<PreviewRecord, String> getPreviewRecordDao() {
        if (null == previewRecordDao) {
            previewRecordDao = getRuntimeExceptionDao(PreviewRecord.class);
        }
        return previewRecordDao;
    }

    public RuntimeExceptionDao<TimelineDayRecord, String> getTimelineDayDao() {
        if (timelineDayDao == null) {
            timelineDayDao = getRuntimeExceptionDao(TimelineDayRecord.class);
        }
        return timelineDayDao;
    }


    public RuntimeExceptionDao<TimelineImageRecord, String> getTimelineImageDao() {
        if (timelineImageDao == null) {
            timelineImageDao = getRuntimeExceptionDao(TimelineImageRecord.class);
        }
        return timelineImageDao;
    }

    public RuntimeExceptionDao<VideoProgressRecord, String> getVideoProgressDao() {
        if (videoProgressDao == null) {
            videoProgressDao = getRuntimeExceptionDao(VideoProgressRecord.class);
        }
        return videoProgressDao;
    }

}
