/*
 * Stores and reads the per-block rows of one transfer job in a companion block table, whose name
 * BlockTable derives from the job table name. insertBlocks writes one row per block with status 0
 * and stamps each block object with its row id and job id. updateBlock later changes chosen
 * columns of one row by _id. queryByJobId reads a job's blocks back in insertion order through the
 * shared BlockDao row mapper. deleteOrphanBlocks uses the job table name to remove blocks whose
 * job row no longer exists.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.common.dialog.SqlUtils;
import app.common.util.IoUtils;
import app.cloud.upload.UploadBlockInfo;
import app.download.manager.DownloadBlock;
import app.transfer.db.BlockTable;
import app.transfer.db.BlockTidTable;

import java.util.ArrayList;
import java.util.List;

public class DownloadBlockDao {

    public final String blockTableName;
    public final String jobTableName;

    public DownloadBlockDao(final String jobTableName) {
        this.jobTableName = jobTableName;
        this.blockTableName = BlockTable.blockTableName(jobTableName);
    }

    /**
     * Returns how many rows were inserted. A row that SQLite rejects (id -1) or that throws is not
     * counted, and the loop goes on with the next block. One ContentValues is cleared and reused
     * for each block, so values from the previous block never carry over.
     */
    public int insertBlocks(SQLiteDatabase db, List<UploadBlockInfo> blocks, long taskId) {
        ContentValues values = new ContentValues();
        int count = 0;
        for (DownloadBlock block : blocks) {
            values.clear();
            SqlUtils.buildContentValues(values, new Object[] {
                    "job_id", taskId, "block_index",
                    block.blockIndex, "block_offset", block.blockOffset, "block_size", block.blockSize,
                    "block_hash", block.blockHash, "status",
                    0
            });

            try {
                long id = db.insert(blockTableName, null, values);
                // The row id is stored on the block before the success check, so a rejected insert
                // leaves blockStart at -1.
                block.blockStart = id;
                block.taskId = taskId;
                if (id != -1)
                    count++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    public void deleteOrphanBlocks(SQLiteDatabase db) {
        String sql = "DELETE FROM " + blockTableName + " WHERE job_id NOT IN (SELECT _id FROM " + jobTableName + ")";

        db.execSQL(sql);
    }

    public int deleteByJobId(SQLiteDatabase db, long jobId) {
        return db.delete(blockTableName, "job_id=" + Long.toString(jobId), null);
    }

    public List<UploadBlockInfo> queryByJobId(SQLiteDatabase db, long jobId) {
        // Ordering by _id returns the blocks in the order insertBlocks added them. The cursor is
        // closed in the finally block even if reading a row throws.
        Cursor cur = db.query(blockTableName, BlockTidTable.blockQueryColumnsWithTid, "job_id=" + Long.toString(jobId), null, null, null, "_id asc");

        List<UploadBlockInfo> blocks = new ArrayList<UploadBlockInfo>();
        try {
            while (cur.moveToNext()) {
                UploadBlockInfo info = readBlock(cur);
                blocks.add(info);
            }
        } finally {
            IoUtils.closeQuietly(cur);
        }

        return blocks;
    }

    /**
     * An argument of -1, or null for the strings, leaves that column unchanged. Setting status 2
     * also stamps finished_time with the current time.
     */
    public int updateBlock(SQLiteDatabase db, long id, int status, int found, String tid, String qid) {
        ContentValues values = new ContentValues();
        if (status != -1) {
            values.put("status", status);
            if (status == 2) {
                values.put("finished_time", System.currentTimeMillis());
            }
        }

        if (found != -1)
            values.put("found", found);

        if (tid != null)
            values.put("tid", tid);

        if (qid != null)
            values.put("qid", qid);

        return db.update(blockTableName, values, "_id=" + id, null);
    }

    public final UploadBlockInfo readBlock(Cursor cur) {
        return (UploadBlockInfo) BlockDao.cursorToBlock(cur, true);
    }
}
