package app.cloud.transfer;

import android.database.Cursor;

import java.util.Objects;

/**
 * One row of the transfer list: a row of the "transport" (or "safe_box_transport") view that
 * TransportDao.createTransportView builds over the upload and download task tables, read with
 * TransportTable.transportQueryColumns. Field names are the ones the list code reads.
 */
public class TaskInfo {
    /** _id of the task row in its own table. */
    public long taskId;
    public String nid;
    /** owner_qid of the cloud node; empty or the user's own qid means "my space". */
    public String remotePath;
    public int storageType;
    /** local_file: the file on the phone. */
    public String fileHash;
    /** remote_file: the path in the cloud. */
    public String fileId;
    /** file_size in bytes. */
    public long totalSize;
    public int fileCategory;
    /** display_progress, 0..100. */
    public int progress;
    /** stage; 0 while the task is still being prepared. */
    public int taskType;
    /** status: 1 running, 500 waiting, 1000 paused, 1010 waiting for Wi-Fi, 1020 paused on mobile data, 4444 failed, 10000 finished. */
    public int status;
    public long createTime;
    public long finishTime;
    /** error_number of a failed task. */
    public int priority;
    /** error_desc of a failed task. */
    public String parentPath;
    public String eid;
    /** transport_type: 1 upload, 2 download. */
    public int category;

    /**
     * Reads the current row of a cursor over TransportTable.transportQueryColumns.
     */
    public static TaskInfo fromCursor(Cursor c) {
        TaskInfo t = new TaskInfo();
        t.taskId = c.getLong(0);
        t.nid = c.getString(1);
        t.remotePath = c.getString(2);
        t.storageType = c.getInt(3);
        t.fileHash = c.getString(4);
        t.fileId = c.getString(5);
        t.totalSize = c.getLong(6);
        t.fileCategory = c.getInt(7);
        t.progress = c.getInt(8);
        t.taskType = c.getInt(9);
        t.status = c.getInt(10);
        t.createTime = c.getLong(11);
        t.finishTime = c.getLong(12);
        t.priority = c.getInt(13);
        t.parentPath = c.getString(14);
        t.eid = c.getString(15);
        t.category = c.getInt(16);
        return t;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaskInfo)) {
            return false;
        }
        TaskInfo t = (TaskInfo) o;
        return taskId == t.taskId && storageType == t.storageType && totalSize == t.totalSize
                && fileCategory == t.fileCategory && progress == t.progress && taskType == t.taskType
                && status == t.status && createTime == t.createTime && finishTime == t.finishTime
                && priority == t.priority && category == t.category && Objects.equals(nid, t.nid)
                && Objects.equals(remotePath, t.remotePath) && Objects.equals(fileHash, t.fileHash)
                && Objects.equals(fileId, t.fileId) && Objects.equals(parentPath, t.parentPath)
                && Objects.equals(eid, t.eid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(taskId, category, status, progress);
    }
}
