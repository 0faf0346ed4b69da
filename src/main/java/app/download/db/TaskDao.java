/*
 * Stores download jobs as rows of a task table and, through a BlockDao built from the same name,
 * their blocks in the derived block table. insertJob adds a job at stage 0 with status 500,
 * optionally with a priority above the current maximum. The update methods then change selected
 * fields, change all tracked fields, or reset the job to that starting state. Lookups by id, id
 * list or key turn cursor rows into DownloadJobInfo through readTask and close their cursors.
 * Block reads, inserts and deletes are passed to blockDao.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.common.dialog.SqlUtils;
import app.common.util.IoUtils;
import app.download.manager.DownloadBlock;
import app.download.manager.DownloadJobInfo;
import app.transfer.db.BlockTable;
import app.transfer.db.TaskTable;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.ArrayList;
import java.util.List;

public class TaskDao extends DownloadTaskDao {
    /**
     * Built from the same table name, so its block table is the one createTables makes for these
     * jobs.
     */
    public BlockDao blockDao;

    public TaskDao(String name) {
        super(name);
        blockDao = new BlockDao(name);
    }

    public static void createTables(SQLiteDatabase db, String name) {
        SqlUtils.createTableFromColumns(db, name, TaskTable.taskColumns);
        // Uses BlockTable.blockTableName, as BlockDao does, so both refer to the same block table.
        SqlUtils.createTableFromColumns(db, BlockTable.blockTableName(name), BlockTable.blockColumns);
    }

    /**
     * Each argument equal to -1, or a null localFile, is left out, so only the given fields
     * change; for example, status 3 with all the others -1 writes only status.
     */
    public final int updateProgressFields(SQLiteDatabase db, long id, int status,
                                          int stage, int progress, int totalBlock, String localFile,
                                          long finishTime) {
        final ContentValues contentValues = new ContentValues();
        if (status != -1) {
            contentValues.put("status", status);
        }
        if (stage != -1) {
            contentValues.put("stage", stage);
        }
        if (progress != -1) {
            contentValues.put("progress", progress);
        }
        if (localFile != null) {
            contentValues.put("local_file", localFile);
        }
        if (totalBlock != -1) {
            contentValues.put("total_block", totalBlock);
        }
        if (finishTime != -1) {
            contentValues.put("finish_time", finishTime);
        }
        return db.update(tableName, contentValues, BaseColumns._ID + "=" + id, null);
    }

    public int updateTaskStatus(SQLiteDatabase db, long id, int status) {
        // Delegates to BlockDao.updateStatus, so id is matched against the block table's _id, and
        // status 2 also stamps finished_time there.
        return blockDao.updateStatus(db, id, status);
    }

    public final int updateStatusAndStage(SQLiteDatabase db, long id, int status,
                                          int stage) {
        // Passes -1 and null for the last two parameters of the six-argument updateStatus.
        return updateStatus(db, id, status, stage, -1, null);
    }

    public final int updateTaskFields(SQLiteDatabase db, DownloadJobInfo task,
                                      int status, int stage, int displayProgress) {
        // Writes every tracked field from task, with status, stage and display_progress taken from
        // the arguments instead. task.source is dereferenced, so it must not be null.
        ContentValues contentValues = SqlUtils.buildContentValues(null, new Object[]{
                "nid", task.nid,
                "remote_file", task.remoteFile,
                "status", status,
                "local_file", task.localFile,
                "stage", stage,
                "version", task.version,
                "scid", task.scid,
                "file_create_time", task.fileCreateTime,
                "file_modify_time", task.fileModifyTime,
                "file_hash", task.fileHash,

                "dt", task.dt,
                "url_host", task.source.host,
                "url_ip_list", task.source.ipList,
                "url_is_https", task.source.isHttps,
                "file_size", task.fileSize,
                "total_block", task.totalBlock,
                "progress", task.progress,
                "display_progress", displayProgress
        });
        return db.update(tableName, contentValues, BaseColumns._ID + "=" + task.id, null);
    }

    public final int updateLocalFile(SQLiteDatabase db, long id, String localFile) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("local_file", localFile);
        return db.update(tableName, contentValues, BaseColumns._ID + "=" + id, null);
    }

    public final long insertJob(SQLiteDatabase db, NodeModel node, boolean prePriority,
                                String localPath, int storageType) {
        ContentValues contentValues = new ContentValues();
        Long createTime = System.currentTimeMillis();
        // remote_file comes from node.filePath, so the path should be filled before this call.
        SqlUtils.buildContentValues(contentValues,
                "nid", node.nid,
                "owner_qid", node.ownerQid,
                "storage_type", storageType,
                "local_file", localPath,
                "remote_file", node.filePath,
                "file_size", node.countSize,
                "file_category", node.fileCategory,
                "file_modify_time", node.modifyTime,
                "stage", 0,
                "status", 500,
                "create_time", createTime,
                "eid", node.eid,
                "version", node.version);
        if (prePriority) {
            // Puts the job ahead of all others: if the highest stored priority is 4, this job gets
            // 5.
            contentValues.put("priority", queryMaxValue(db, "priority", null) + 1);
        }
        // Returns the new row id, or -1 if the insert fails.
        return db.insert(tableName, null, contentValues);
    }

    /**
     * Builds "SELECT MAX(field) FROM table", adding " WHERE " plus the raw where text when it is
     * given. Returns 0 if the query yields no row.
     */
    public int queryMaxValue(SQLiteDatabase db, String field, String where) {

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ").append("MAX(").append(field).append(")").append(" FROM ").append(tableName);
        if (!TextUtils.isEmpty(where)) {
            sb.append(" WHERE " + where);
        }

        Cursor c = db.rawQuery(sb.toString(), null);
        try {
            if (c.moveToNext()) {
                return c.getInt(0);
            }
        } finally {
            IoUtils.close(c);
        }
        return 0;
    }

    public int resetTask(SQLiteDatabase db, long id, String localPath) {
        ContentValues taskValue = new ContentValues();
        // Puts the job back to its insertInitial status 500 and stage 0, zeroes the counters and
        // clears the error; block rows are not touched here.
        SqlUtils.buildContentValues(taskValue, "local_file", localPath,
                "status", 500,
                "stage", 0,
                "progress", 0,
                "display_progress", 0,
                "total_block", 0,
                "error_number", 0,
                "error_desc", "");
        return db.update(tableName, taskValue, BaseColumns._ID + "=" + id, null);
    }

    public DownloadJobInfo readTask(Cursor cursor) {
        return readTask(cursor, 0);
    }

    public DownloadJobInfo queryTask(SQLiteDatabase db, long id) {
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, TaskTable.taskQueryColumns, BaseColumns._ID + "="
                    + id, null, null, null, null);
            if (cursor.moveToNext()) {
                DownloadJobInfo downloadJobInfo = readTask(cursor);
                return downloadJobInfo;
            }
            return null;
        } finally {
            // The finally block closes the cursor even after the early returns above.
            IoUtils.close(cursor);
        }
    }

    public DownloadJobInfo queryTaskByKey(SQLiteDatabase db, String nodeKey,
                                          String remoteFile, int storageType) {
        Cursor cursor = db.query(tableName, TaskTable.taskQueryColumns,
                "nid=? AND remote_file=? AND storage_type=?",
                new String[]{nodeKey, remoteFile, String.valueOf(storageType)}, null, null, "create_time DESC");
        return readFirstTask(cursor);
    }


    public List<DownloadJobInfo> queryTasksByIds(SQLiteDatabase db, List<Long> ids) {
        List<DownloadJobInfo> downloadTasks = new ArrayList<>();
        // The early return is needed because with no ids, deleteCharAt below would remove the
        // opening parenthesis itself.
        if (ids == null || ids.isEmpty()) {
            return downloadTasks;
        }
        StringBuilder string = new StringBuilder();
        string.append("(");
        for (Long id : ids) {
            string.append(id.longValue()).append(",");
        }
        // Drops the trailing comma, so ids 7 and 9 give "_id in (7,9)". Rows come back in query
        // order, not in the order of ids.
        string.deleteCharAt(string.length() - 1).append(")");
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, TaskTable.taskQueryColumns, BaseColumns._ID + " in " + string.toString(),
                    null, null, null, null);
            while (cursor.moveToNext()) {
                DownloadJobInfo downloadJobInfo = readTask(cursor);
                downloadTasks.add(downloadJobInfo);
            }
        } finally {
            IoUtils.close(cursor);
        }
        return downloadTasks;
    }

    /**
     * Always closes the cursor, so the caller must not use it afterwards. Returns null when there
     * is no row.
     */
    public final DownloadJobInfo readFirstTask(Cursor c) {
        try {
            // 在此处调用moveToNext，光标将移到第一条记录
            if (c.moveToNext()) {
                return readTask(c);
            } else {
                return null;
            }
        } finally {
            IoUtils.close(c);
        }
    }

    public List<DownloadBlock> queryBlocksByJobId(SQLiteDatabase db, long jobId) {
        return blockDao.queryByJobId(db, jobId);
    }

    public int insertBlocks(SQLiteDatabase db, List<DownloadBlock> blocks, long jobId) {
        return blockDao.insertBlocks(db, blocks, jobId);
    }

    public Cursor queryCursorByNid(SQLiteDatabase db, String nid) {
        // The cursor is returned open, so the caller must close it.
        return queryRunning(db, nid, TaskTable.taskQueryColumns);
    }

    public int deleteBlocksByJobId(SQLiteDatabase db, long jobId) {
        return blockDao.deleteByJobId(db, jobId);
    }
}
