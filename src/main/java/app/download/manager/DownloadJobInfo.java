package app.download.manager;

import app.common.network.NetResponse;
import app.task.net.ServerHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describe generic download task information
 */
public class DownloadJobInfo extends NetResponse {

    /** Task id */
    public long id = 0;
    /** Node id */
    public String nid;
    /** User id that owns this task */
    public String ownerQid;
    /** Data type */
    public String dt;
    /** Storage type */
    public int storageType = 0;

    /** Local file path */
    public String localFile;
    /** Remote file path */
    public String remoteFile;
    /** Total size of file */
    public long fileSize = 0;
    /** File hash for file content verification */
    public String fileHash;
    /** File create time */
    public String fileCreateTime;
    /** File last modify time */
    public String fileModifyTime;
    /** File category */
    public int fileCategory;

    /** Total count of blocks */
    public int totalBlock = 0;
    /** Finished block count */
    public int progress = 0;
    /** Finished progress percent */
    public int displayProgress = 0;

    /** Download stage */
    public int stage;
    /** Task status */
    public int status = 500;
    /** Task create timestamp */
    public long createTime = 0;
    /** Task finish timestamp */
    public long finishTime;
    /** Task priority */
    public long priority;
    /** Whether to download only over Wi-Fi */
    public int onlyWifi = 1;

    /** Original downlink data url */
    public ServerHost source = new ServerHost();
    /** Error number */
    public int errorNumber;
    /** Human-readable error description */
    public String errorDesc;

    /** Error id */
    public String eid;
    /** Version */
    public String version;
    /** Scid of the file */
    public String scid;
    /** Count of failed blocks */
    public int failureBlockCount = 0;
    /** Whether file transfer job is finished */
    public boolean finished = false;
    /** Detailed information of download blocks */
    public final List<DownloadBlock> blocks = Collections.synchronizedList(new ArrayList<DownloadBlock>());

    /**
     * @return whether task is in a terminal status
     */
    public boolean isTerminalStatus() {
        // Only these five codes count as terminal. The default status of 500 is not one of them.
        switch (status) {
            case 4444:
            case 10000:
            case 1010:
            case 1020:
            case 1000:
                return true;
        }
        return false;
    }

    /**
     * Sums progress over the blocks: each status-2 block counts as a full 524,288 bytes (512 KiB),
     * and each status-0 block counts its downloaded bytes. Other statuses add nothing.
     */
    public long getDownloadedSize() {
        long res = 0;
        try {
            // Calculate task sum size
            synchronized (blocks) {
                // Iterating a synchronized list needs its lock held by hand, or a concurrent add
                // or remove can throw ConcurrentModificationException.
                for (Object block : blocks) {
                    DownloadBlock info = (DownloadBlock) block;
                    if (info.status == 2) {
                        res += 512 * 1024;
                    } else if (info.status == 0) {
                        res += info.downloaded;
                    }
                }
            }
            // Downloaded size should not exceed total size
            if (res > fileSize) {
                // Fixed per-block counting can overshoot. For example, three status-2 blocks give
                // 1,572,864, which is capped to a 1,300,000-byte fileSize.
                res = fileSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override public String toString() {
        return "DownloadJobInfo{" +
                "id=" + id +
                ", nid='" + nid + '\'' +
                ", ownerQid='" + ownerQid + '\'' +
                ", dt='" + dt + '\'' +
                ", storageType=" + storageType +
                ", localFile='" + localFile + '\'' +
                ", remoteFile='" + remoteFile + '\'' +
                ", fileSize=" + fileSize +
                ", fileHash='" + fileHash + '\'' +
                ", fileCreateTime='" + fileCreateTime + '\'' +
                ", fileModifyTime='" + fileModifyTime + '\'' +
                ", fileCategory=" + fileCategory +
                ", totalBlock=" + totalBlock +
                ", progress=" + progress +
                ", displayProgress=" + displayProgress +
                ", stage=" + stage +
                ", status=" + status +
                ", createTime=" + createTime +
                ", finishTime=" + finishTime +
                ", priority=" + priority +
                ", onlyWifi=" + onlyWifi +
                ", url=" + source +
                ", errorNumber=" + errorNumber +
                ", errorDesc='" + errorDesc + '\'' +
                ", eid='" + eid + '\'' +
                ", version='" + version + '\'' +
                ", failureBlockCount=" + failureBlockCount +
                ", blocks=" + blocks +
                '}' + " " + super.toString();
    }
}
