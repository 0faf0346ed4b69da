/*
 * Gson model for the recycle-bin listing response, mapping ver, retnum and node_list onto fields.
 * A getter returns null when the response omits that key.
 */
package app.recycle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

import java.util.List;

/**
 * @see RecycleApi#listFiles(ResultCallback, String, String, int, int, String)
 */
public class FileListResult extends NetResponse {
    @Expose
    @SerializedName("ver")
    private String version;
    @Expose
    @SerializedName("retnum")
    private Integer returnCount;
    @Expose
    @SerializedName("node_list")
    private List<FileNode> nodes;

    public List<FileNode> getNodes() {
        return nodes;
    }

    public Integer getReturnCount() {
        return returnCount;
    }
}
