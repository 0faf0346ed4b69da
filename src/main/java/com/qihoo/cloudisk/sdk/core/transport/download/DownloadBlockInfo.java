/*
 * Holds one block of a download job. Gson fills index, size, offset and hash from the server keys
 * bidx, bsize, boffset and bhash, and DownloadJobInfo sums bytesCount by status to measure
 * progress.
 */
package com.qihoo.cloudisk.sdk.core.transport.download;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

public class DownloadBlockInfo extends NetModel {
    public long id;
    public long jobId;
    @SerializedName("bidx") public int index;
    @SerializedName("bsize") public int size;
    @SerializedName("boffset") public long offset;
    /**
     * 分块状态，默认为0
     */
    public int status = 0;
    public long finishedTime;
    @SerializedName("bhash") public String hash;
    @SerializedName("dt") public String dt;
    public long bytesCount;
}
