/*
 * Column lists for transport reads: transportColumns holds 16 bare names with no types, and
 * transportQueryColumns repeats them in order and adds transport_type as a 17th.
 */
package app.transfer.db;

import app.common.dialog.AppUtils;

public class TransportTable {
    public static final String[] transportColumns = {"_id", "nid", "owner_qid", "storage_type", "local_file", "remote_file", "file_size", "file_category", "display_progress", "stage", "status", "create_time", "finish_time", "error_number", "error_desc", "eid"};
    public static final String[] transportQueryColumns;

    static {
        String[] strArr = {"_id", "nid", "owner_qid", "storage_type", "local_file", "remote_file", "file_size", "file_category", "display_progress", "stage", "status", "create_time", "finish_time", "error_number", "error_desc", "eid", "transport_type"};
        AppUtils.asArray(strArr);
        transportQueryColumns = strArr;
    }
}
