/*
 * Extends the task table with seven columns, compress_level through tid: taskColumnsWithTid
 * appends their name/type pairs to taskColumns, and taskQueryColumnsWithTid is written out in
 * full.
 */
package app.transfer.db;

import app.common.dialog.AppUtils;

public final class TaskTidTable extends TaskTable {
    public static final String[] taskColumnsWithTid = AppUtils.concatArrays(taskColumns, "compress_level", "INTEGER DEFAULT 0", "file_header", "TEXT", "file_exif", "TEXT", "address_token", "TEXT", "commit_token", "TEXT", "auto_commit", "INTEGER  DEFAULT 0", "tid", "TEXT");
    public static final String[] taskQueryColumnsWithTid;

    static {
        // Holds the base query names through version, without scid, followed by the seven added
        // names, 35 in all.
        String[] strArr = {"_id", "nid", "owner_qid", "dt", "storage_type", "local_file", "remote_file", "file_size", "file_hash", "file_category", "file_create_time", "file_modify_time", "total_block", "progress", "display_progress", "priority", "stage", "status", "create_time", "finish_time", "only_wifi", "url_host", "url_ip_list", "url_is_https", "error_number", "error_desc", "eid", "version", "compress_level", "file_header", "file_exif", "address_token", "commit_token", "auto_commit", "tid"};
        AppUtils.asArray(strArr);
        taskQueryColumnsWithTid = strArr;
    }
}
