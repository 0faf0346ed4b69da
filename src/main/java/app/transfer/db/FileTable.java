/*
 * Describes the file table: fileColumns pairs each of 26 column names with its type, keyColumns
 * names the two NOT NULL key columns nid and pid, and fileQueryColumns and fileSyncColumns both
 * list the same 26 names in definition order.
 */
package app.transfer.db;

/**
 * 文件表
 */
public class FileTable {

    public static final String[] fileColumns;

    static {
        // permission is the only column with a default, 2.
        String[] strArr = {"nid", "TEXT NOT NULL", "pid", "TEXT NOT NULL", "file_name", "TEXT", "file_size", "INTEGER", "file_hash", "TEXT", "file_type", "INTEGER", "file_category", "INTEGER", "create_time", "INTEGER", "modify_time", "INTEGER", "attribute", "INTEGER", "favorite", "INTEGER", "status", "INTEGER", "mtime", "TEXT", "scid", "INTEGER", "nv", "TEXT", "eid", "TEXT", "qid", "TEXT", "owner", "TEXT", "owner_qid", "TEXT", "is_share", "INTEGER", "share_name", "TEXT", "share_qid", "TEXT", "version", "INTEGER", "permission", "INTEGER DEFAULT 2", "is_sync", "INTEGER", "is_link", "INTEGER"};
        fileColumns = strArr;
        keyColumns = new String[]{"nid", "pid"};
        fileQueryColumns = new String[]{"nid", "pid", "file_name", "file_size", "file_hash", "file_type", "file_category", "create_time", "modify_time", "attribute", "favorite", "status", "mtime", "scid", "nv", "eid", "qid", "owner", "owner_qid", "is_share", "share_name", "share_qid", "version", "permission", "is_sync", "is_link"};
        fileSyncColumns = new String[]{"nid", "pid", "file_name", "file_size", "file_hash", "file_type", "file_category", "create_time", "modify_time", "attribute", "favorite", "status", "mtime", "scid", "nv", "eid", "qid", "owner", "owner_qid", "is_share", "share_name", "share_qid", "version", "permission", "is_sync", "is_link"};
    }

    public static final String[] keyColumns;
    public static final String[] fileQueryColumns;
    public static final String[] fileSyncColumns;

}
