/*
 * Server reply that describes how a file is split into blocks. Block count and file size start at
 * -1 and keep that value when btotal or fsize are not filled in.
 */
package com.qihoo.cloudisk.sdk.core.transport.download;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.ArrayList;

public class DownloadBlockModel extends NetModel {
    @SerializedName("btotal") public int total = -1;
    @SerializedName("fsize") public long fileSize = -1;
    @SerializedName("pdf_fhash") public String pdfHash;
    @SerializedName("block_info") public ArrayList<DownloadBlockInfo> blocks;
}
