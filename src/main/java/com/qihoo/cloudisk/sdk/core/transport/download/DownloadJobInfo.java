/*
 * Tracks one download job: the file's identity and metadata, its server location, its progress and
 * status, and the list of its blocks. DownloadModel.parse fills the remote fields. The two size
 * methods walk the block list while holding its lock and turn block states into byte counts;
 * transportedSize caps its sum at fileSize, while unconsolidatedSize does not.
 */
package com.qihoo.cloudisk.sdk.core.transport.download;

import com.qihoo.cloudisk.sdk.core.net.ServerHost;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadJobInfo extends NetModel {
    public long id = 0;
    public String nid;
    public String ownerQid;
    public String dt;
    public int storageType = 0;
    public String localFile;
    /**
     * 存储在服务器上的地址
     */
    public String remoteFile;
    public long fileSize = 0;
    public String fileHash;
    public String fileCreateTime;
    public String fileModifyTime;
    public int fileCategory;
    public int totalBlock = 0;
    public int progress = 0;
    public int displayProgress = 0;
    public int stage;
    /**
     * the status of the download job
     */
    public int status = 500;
    public long createTime = 0;
    public long finishTime;
    public long priority;
    public int onlyWifi = 1;
    /**
     * Starts as an empty ServerHost rather than null. DownloadModel.parse replaces it only when
     * the reply entry has an http key.
     */
    public ServerHost url = new ServerHost();
    public int errorNumber;
    public String errorDesc;
    public String eid;
    public String version;
    public int failureBlockCount = 0;
    public boolean isCheckingFileHash = false;
    public String scid;

    /**
     * Wrapped by Collections.synchronizedList, so a single add or get locks the list. Any
     * iteration must hold the list's own lock, as both size methods do.
     */
    public final List<DownloadBlockInfo> blocks = Collections.synchronizedList(new ArrayList<DownloadBlockInfo>());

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
            ", url=" + url +
            ", errorNumber=" + errorNumber +
            ", errorDesc='" + errorDesc + '\'' +
            ", eid='" + eid + '\'' +
            ", version='" + version + '\'' +
            ", failureBlockCount=" + failureBlockCount +
            ", blocks=" + blocks +
            "} " + super.toString();
    }

    public long transportedSize() {
        long fileTrans = 0;
        try {
            synchronized (blocks) {
                for (DownloadBlockInfo block : blocks) {
                    if (block.status == 2) {
                        // A status-2 block counts as a flat 512 * 1024 = 524288 bytes, whatever
                        // its size or bytesCount. Blocks with a status other than 2 or 0 add
                        // nothing.
                        fileTrans += 512 * 1024;
                    } else if (block.status == 0) {
                        fileTrans += block.bytesCount;
                    }
                }
            }
            // Caps the total at fileSize. With fileSize 1000000 and two status-2 blocks, the sum
            // 1048576 is cut to 1000000.
            return fileTrans > fileSize ? fileSize : fileTrans;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileTrans;
    }

    public long unconsolidatedSize() {
        long transData = 0;
        synchronized (blocks) {
            for (DownloadBlockInfo block : blocks) {
                // Only status-0 blocks count here, using their bytesCount, and the sum is not
                // capped at fileSize.
                if (block.status == 0) {
                    transData += block.bytesCount;
                }
            }
        }
        return transData;
    }

    public boolean isJobFinishedOrPausedOrError() {
        // Returns true for exactly five status codes. Any other value, including the default 500,
        // gives false.
        return this.status == 4444
            || this.status == 10000
            || this.status == 1010
            || this.status == 1020
            || this.status == 1000;
    }

}
