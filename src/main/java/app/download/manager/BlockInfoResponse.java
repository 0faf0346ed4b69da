package app.download.manager;

import app.common.network.NetResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Describe download block info
 */
public class BlockInfoResponse extends NetResponse {

    /** Total count of blocks */
    @SerializedName("btotal")
    public int blockTotal = -1;
    /** Total size of original file */
    @SerializedName("fsize")
    public long fileSize = -1;
    /** Hash of original file */
    @SerializedName("pdf_fhash")
    public String pdfHash;

    /** List of blocks of this task */
    @SerializedName("block_info")
    public ArrayList<DownloadBlock> blockList;
}
