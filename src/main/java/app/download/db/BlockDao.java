/*
 * Stores the blocks of one transfer job as rows of a block table, with each row linked to its job
 * by job_id. The table name comes from BlockTable.blockTableName applied to the task table name.
 * insertBlocks writes new rows with status 0 and copies each row id back into the block's
 * blockStart. updateStatus later changes a row by that id, and queryByJobId reads a job's rows
 * back in insertion order through cursorToBlock, which maps columns by position.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import app.common.dialog.SqlUtils;
import app.common.util.IoUtils;
import app.cloud.upload.UploadBlockInfo;
import app.download.manager.DownloadBlock;
import app.transfer.db.BlockTable;

import java.util.ArrayList;
import java.util.List;

public class BlockDao {
    public final String tableName;

    public BlockDao(String taskTableName) {
        tableName = BlockTable.blockTableName(taskTableName);
    }

    /**
     * Reads columns by position, so the cursor must follow the layout queryByJobId requests:
     * column 0 is the row id, kept in blockStart, and column 1 is dt. With upload true an
     * UploadBlockInfo is built and columns 9 to 11 are read as well, so the cursor then needs at
     * least twelve columns.
     */
    public static DownloadBlock cursorToBlock(Cursor cursor, boolean upload) {
        final DownloadBlock downloadBlock = upload ? new UploadBlockInfo() : new DownloadBlock();
        downloadBlock.blockStart = cursor.getLong(0);
        downloadBlock.taskId = cursor.getLong(2);
        downloadBlock.blockIndex = cursor.getInt(3);
        downloadBlock.blockOffset = cursor.getLong(4);
        downloadBlock.blockSize = cursor.getInt(5);
        downloadBlock.blockHash = cursor.getString(6);
        downloadBlock.dataType = cursor.getString(1);
        downloadBlock.status = cursor.getInt(7);
        cursor.getLong(8);

        if (upload) {
            UploadBlockInfo uploadBlockInfo = (UploadBlockInfo) downloadBlock;
            uploadBlockInfo.deviceName = cursor.getString(9);
            uploadBlockInfo.encryptMode = cursor.getString(10);
            uploadBlockInfo.compressMode = cursor.getInt(11);
        }

        return downloadBlock;
    }

    public int deleteByJobId(SQLiteDatabase db, long jobId) {
        return db.delete(tableName, "job_id=" + Long.toString(jobId), null);
    }

    public List<DownloadBlock> queryByJobId(SQLiteDatabase db, long jobId) {
        final Cursor cursor = db.query(tableName, BlockTable.blockQueryColumns, "job_id=" + Long.toString(jobId), null, null,
                null, BaseColumns._ID + " asc");
        List<DownloadBlock> resultList = new ArrayList<>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                resultList.add(readBlock(cursor));
            }
        } finally {
            IoUtils.close(cursor);
        }
        return resultList;
    }

    /**
     * Reuses one ContentValues, cleared for each block, and always inserts status 0. Returns how
     * many inserts produced a row id; for three blocks where one insert returns -1, the result is
     * 2. A thrown exception is only printed, so the remaining blocks are still inserted.
     */
    public int insertBlocks(SQLiteDatabase db, List<DownloadBlock> blocks, long jobId) {
        int count = 0;
        ContentValues blockValues = new ContentValues();
        for (DownloadBlock block : blocks) {
            blockValues.clear();
            SqlUtils.buildContentValues(blockValues,
                    "job_id", jobId,
                    "block_index", block.blockIndex,
                    "block_offset", block.blockOffset,
                    "block_size", block.blockSize,
                    "block_hash", block.blockHash,
                    "dt", block.dataType,
                    "status", 0);
            try {
                // The new row id becomes blockStart, the value updateStatus later matches against
                // _id; a failed insert stores -1 here.
                block.blockStart = db.insert(tableName, null, blockValues);
                block.taskId = jobId;
                if (block.blockStart != -1) {
                    count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public int updateStatus(SQLiteDatabase db, long blockId, int status) {
        ContentValues blockValues = new ContentValues();
        // A status of -1 adds nothing to the values; status 2 also records finished_time in
        // milliseconds since the epoch.
        if (status != -1) {
            blockValues.put("status", status);
            if (status == 2) {
                blockValues.put("finished_time", System.currentTimeMillis());
            }
        }
        return db.update(tableName, blockValues, BaseColumns._ID + "=" + blockId, null);
    }

    public final DownloadBlock readBlock(Cursor cursor) {
        return cursorToBlock(cursor, false);
    }
}
