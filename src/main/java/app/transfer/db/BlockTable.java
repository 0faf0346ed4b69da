/*
 * Describes the block table: blockColumns holds alternating name and type strings for nine
 * columns, and blockQueryColumns the same names in the same order.
 */
package app.transfer.db;

import app.common.dialog.AppUtils;

public class BlockTable {
    public static final String[] blockColumns;
    public static final String[] blockQueryColumns;

    static {
        String[] strArr = {"_id", "INTEGER PRIMARY KEY AUTOINCREMENT", "dt", "TEXT", "job_id", "TEXT", "block_index", "TEXT", "block_offset", "TEXT", "block_size", "TEXT", "block_hash", "TEXT", "status", "TEXT", "finished_time", "TEXT"};
        AppUtils.asArray(strArr);
        blockColumns = strArr;
        blockQueryColumns = new String[]{"_id", "dt", "job_id", "block_index", "block_offset", "block_size", "block_hash", "status", "finished_time"};
    }

    /**
     * Appends _block, e.g. "jobs" gives "jobs_block".
     */
    public static String blockTableName(String jobTableName) {
        return jobTableName + "_block";
    }
}
