package app.download.manager;

import app.common.network.NetResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a download block item in the download task
 */
public class DownloadBlock extends NetResponse {

    /** Block status */
    public int status = 0;
    /** Downloaded bytes of this block */
    public long downloaded;

    /** Id of the task that owns this block */
    public long taskId;
    /** Block index */
    @SerializedName("bidx")
    public int blockIndex;
    /** Block size (in bytes)*/
    @SerializedName("bsize")
    public int blockSize;
    /** Block offset to target file */
    @SerializedName("boffset")
    public long blockOffset;
    /** Block hash */
    @SerializedName("bhash")
    public String blockHash;
    /** Data type */
    @SerializedName("dt")
    public String dataType;
    /** Row id of this block in the block table (not a byte offset) */
    public long blockStart;

}
