/*
 * ORMLite row in table video_progress_v2 holding the playback position of one remote video for one
 * eid and qid pair. The primary key joins eid, qid and remote path with hyphens. Lookups through
 * buildId match what the four-argument constructor stored only while both use the same format.
 */
package com.qihoo.cloudisk.videoplayer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 视频播放记录
 */
@DatabaseTable(tableName = "video_progress_v2")
public class VideoProgressRecord {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String eid;
    @DatabaseField
    private String qid;
    @DatabaseField
    private String remotePath;
    @DatabaseField
    private int progress;

    public VideoProgressRecord() {
        // ORMLite 需要无参构造
    }

    public VideoProgressRecord(String eid, String qid,
                               String remotePath, int progress) {
        // For eid e1, qid q1 and path /v.mp4 the id is e1-q1-/v.mp4, the same string buildId
        // returns.
        this.id = String.format("%s-%s-%s", eid, qid, remotePath);
        this.eid = eid;
        this.qid = qid;
        this.remotePath = remotePath;
        this.progress = progress;
    }

    public static String buildId(String eid, String qid,
                                 String remotePath) {
        return String.format("%s-%s-%s", eid, qid, remotePath);
    }

    public int getProgress() {
        return progress;
    }
}
