/*
 * Adds qid, tid and found to the block column lists; BlockTable's arrays are already set because a
 * superclass initializes first.
 */
package app.transfer.db;

import app.common.dialog.AppUtils;

public class BlockTidTable extends BlockTable {
    public static final String[] blockColumnsWithTid = AppUtils.concatArrays(blockColumns, "qid", "Text", "tid", "Text", "found", "Integer");
    public static final String[] blockQueryColumnsWithTid = AppUtils.concatArrays(blockQueryColumns, "qid", "tid", "found");
}
