/*
 * Describes the transfer task table: taskColumns pairs each of 29 column names with its type
 * clause, and taskQueryColumns lists the same 29 names for reads.
 */
package app.transfer.db;

import app.common.dialog.AppUtils;

public class TaskTable {

    public static final String[] taskColumns;
    public static final String[] taskQueryColumns;

    static {
        // Even entries are names, odd entries type clauses; _id is the autoincrement primary key.
        String[] strArr = {"_id", "INTEGER PRIMARY KEY AUTOINCREMENT", "nid", "TEXT", "owner_qid", "TEXT", "dt", "TEXT", "storage_type", "INTEGER DEFAULT 0", "local_file", "TEXT", "remote_file", "TEXT", "file_size", "TEXT", "file_hash", "TEXT", "file_category", "INTEGER", "file_create_time", "TEXT", "file_modify_time", "TEXT", "total_block", "INTEGER DEFAULT 0", "progress", "INTEGER DEFAULT 0", "display_progress", "INTEGER DEFAULT 0", "priority", "INTEGER DEFAULT 0", "stage", "INTEGER", "status", "INTEGER", "create_time", "INTEGER", "finish_time", "INTEGER", "only_wifi", "INTEGER DEFAULT 1", "url_host", "TEXT", "url_ip_list", "TEXT", "url_is_https", "INTEGER  DEFAULT 1", "error_number", "INTEGER DEFAULT 0", "error_desc", "TEXT", "eid", "TEXT", "scid", "TEXT", "version", "TEXT"};
        AppUtils.asArray(strArr);
        taskColumns = strArr;
        // version comes before scid here, the reverse of taskColumns, so code reading by column
        // position must follow this array's order.
        String[] strArr2 = {"_id", "nid", "owner_qid", "dt", "storage_type", "local_file", "remote_file", "file_size", "file_hash", "file_category", "file_create_time", "file_modify_time", "total_block", "progress", "display_progress", "priority", "stage", "status", "create_time", "finish_time", "only_wifi", "url_host", "url_ip_list", "url_is_https", "error_number", "error_desc", "eid", "version", "scid"};
        AppUtils.asArray(strArr2);
        taskQueryColumns = strArr2;
    }
}
