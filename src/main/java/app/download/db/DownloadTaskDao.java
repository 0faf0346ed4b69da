/*
 * Reads and updates rows of one job table, named at construction, keyed by _id or by eid. Status
 * filters use plain integer codes: 10000 separates the finished rows from the rest, and 500 or 1
 * select the rows that the running queries and sums use. Methods that return a cursor hand it open
 * to the caller, who must close it. readTask maps a row into a download or upload job object,
 * relying on a fixed column order.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.common.dialog.SqlUtils;
import app.cloud.upload.UploadJobInfo;
import app.download.manager.DownloadJobInfo;

public class DownloadTaskDao {

    public final String tableName;

    public DownloadTaskDao(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Holds only nid and status, so cursors from queryUnfinished cannot be passed to readTask,
     * which needs the full column order.
     */
    public static final String[] projection = {
            "nid",
            "status"
    };

    public Cursor queryUnfinished(SQLiteDatabase db, String eid) {
        Cursor cur = db.query(tableName, projection,
                "eid=? AND status!=10000"
                , new String[] {
                        eid
                }, null, null, null);

        return cur;
    }

    /**
     * Moves rows of one eid to destStatus only if their current status is one of srcStatuses.
     * SqlUtils turns those statuses into an OR group, and the brackets keep that group bound to
     * the eid test. Returns the number of rows changed.
     */
    public int updateStatusByEidAndStatuses(SQLiteDatabase db, String eid, int destStatus, int... srcStatuses) {
        ContentValues values = new ContentValues();
        values.put("status", destStatus);

        String where = "eid=? AND (" + SqlUtils.buildIntOrClause("status", srcStatuses) + ")";

        return db.update(tableName, values, where, new String[] {
                eid
        });
    }

    /**
     * Works like updateStatusByEidAndStatuses, but also records the error number and text and sets
     * finish_time to now.
     */
    public int updateErrorByEid(SQLiteDatabase db, String eid, int destStatus, int errorNumber, String errorDesc, int... srcStatuses) {
        ContentValues values = new ContentValues();
        values.put("status", destStatus);
        values.put("error_number", errorNumber);
        values.put("error_desc", errorDesc);
        values.put("finish_time", System.currentTimeMillis());

        String where = "eid=? AND (" + SqlUtils.buildIntOrClause("status", srcStatuses) + ")";

        return db.update(tableName, values, where, new String[] {
                eid
        });
    }

    /**
     * A -1 number or a null string leaves that column as it is. finish_time is always set to now,
     * so every call moves it, even when only the stage changes.
     */
    public int updateStatus(SQLiteDatabase db, long id, int status, int stage, int errno, String errstr) {
        ContentValues values = new ContentValues();
        if (status != -1) {
            values.put("status", status);
        }

        if (stage != -1) {
            values.put("stage", stage);
        }

        if (errno != -1) {
            values.put("error_number", errno);
        }

        if (errstr != null) {
            values.put("error_desc", errstr);
        }

        values.put("finish_time", System.currentTimeMillis());

        return db.update(tableName, values, "_id=" + id, null);
    }

    /**
     * Uses the same -1 skipping as updateStatus, and finish_time is stamped on every progress
     * write as well.
     */
    public final int updateProgress(SQLiteDatabase db, long id, int progress, int displayProgress) {
        ContentValues values = new ContentValues();
        if (progress != -1) {
            values.put("progress", progress);
        }

        if (displayProgress != -1) {
            values.put("display_progress", displayProgress);
        }

        values.put("finish_time", System.currentTimeMillis());

        return db.update(tableName, values, "_id=" + id, null);
    }

    public final int updateFinishTime(SQLiteDatabase db, long id, long finish_time) {
        ContentValues values = new ContentValues();
        values.put("finish_time", finish_time);
        return db.update(tableName, values, "_id=" + id, null);
    }

    /**
     * Only eid is bound as a parameter; the status test is written literally. Rows of that eid
     * with status 10000 are kept.
     */
    public int deleteUnfinishedByEid(SQLiteDatabase db, String eid) {
        return db.delete(tableName, "eid=? AND status!=10000", new String[] {
                eid
        });
    }

    public int deleteFinishedByNid(SQLiteDatabase db, String nid) {
        return db.delete(tableName, "status=10000 AND nid=?", new String[] {
                nid
        });
    }

    public int deleteById(SQLiteDatabase db, long id) {
        return db.delete(tableName, "_id=" + id,
                null);
    }

    /**
     * The cursor holds a single row. When no row matches, SUM yields NULL rather than 0, so
     * readers should check for null.
     */
    public Cursor sumSizesByStatus(SQLiteDatabase db, String eid, int status) {
        String sql = "SELECT SUM(file_size) AS total_size, SUM(progress) AS total_progress FROM " + tableName + " WHERE eid=? AND status=" + status;

        Cursor cur = db.rawQuery(sql, new String[] {
                eid
        });

        return cur;
    }

    /**
     * Computes the same sums, limited to statuses 500 and 1, the same rows that queryRunning
     * selects.
     */
    public Cursor sumRunningSizes(SQLiteDatabase db, String eid) {
        String sql = "SELECT SUM(file_size) AS total_size, SUM(progress) AS total_progress FROM " + tableName + " WHERE eid=? AND (status=500 OR status=1)";

        Cursor cur = db.rawQuery(sql, new String[] {
                eid
        });

        return cur;
    }


    /**
     * Rows come highest priority first, and among equal priorities the lower _id comes first. If
     * the rows are read with readTask, the projection must follow the column order that readTask
     * expects.
     */
    public Cursor queryRunning(SQLiteDatabase db, String eid, String[] projection) {
        Cursor cur = db.query(tableName, projection, "eid=? AND (status=500 OR status=1)", new String[] {
                eid
        }, null, null, "priority DESC, _id ASC");

        return cur;
    }

    /**
     * Type 0 builds a DownloadJobInfo and type 1 an UploadJobInfo. Any other type returns null
     * without touching the cursor. Columns are read by position, so the projection must list them
     * in exactly this order: 28 shared columns at indexes 0 to 27, then 7 upload-only columns at
     * indexes 28 to 34.
     */
    public DownloadJobInfo readTask(Cursor cur, final int type) {

        DownloadJobInfo info;
        if (type == 0) {
            info = new DownloadJobInfo();
        } else if (type == 1) {
            info = new UploadJobInfo();
        } else {
            return null;
        }

        info.id = cur.getLong(0);
        info.nid = cur.getString(1);
        info.ownerQid = cur.getString(2);
        info.dt = cur.getString(3);
        info.storageType = cur.getInt(4);
        info.localFile = cur.getString(5);
        info.remoteFile = cur.getString(6);
        info.fileSize = cur.getLong(7);
        info.fileHash = cur.getString(8);
        info.fileCategory = cur.getInt(9);
        info.fileCreateTime = cur.getString(10);
        info.fileModifyTime = cur.getString(11);
        info.totalBlock = cur.getInt(12);
        info.progress = cur.getInt(13);
        info.displayProgress = cur.getInt(14);
        info.priority = cur.getLong(15);
        info.stage = cur.getInt(16);
        info.status = cur.getInt(17);
        info.createTime = cur.getLong(18);
        info.finishTime = cur.getLong(19);
        info.onlyWifi = cur.getInt(20);
        info.source.host = cur.getString(21);
        info.source.ipList = cur.getString(22);
        info.source.isHttps = cur.getInt(23);
        info.errorNumber = cur.getInt(24);
        info.errorDesc = cur.getString(25);
        info.eid = cur.getString(26);
        info.version = cur.getString(27);

        // Only available for upload
        if (type == 1) {
            UploadJobInfo uploadInfo = (UploadJobInfo) info;
            uploadInfo.compressLevel = cur.getInt(28);
            uploadInfo.fileHeader = cur.getString(29);
            uploadInfo.fileExif = cur.getString(30);

            uploadInfo.addressToken = cur.getString(31);
            uploadInfo.commitToken = cur.getString(32);
            uploadInfo.autoCommit = cur.getInt(33);
            uploadInfo.tid = cur.getString(34);
        }
        return info;
    }

}
