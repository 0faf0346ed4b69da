package app.cloud.disk.sdk.net.bean.node;

import com.google.gson.annotations.SerializedName;

/**
 * One (owner, path) pair of a getAllNodeByPath request; the list of them is sent as JSON.
 */
public class OwnerPath {
    @SerializedName("owner_qid")
    public String ownerQid;

    @SerializedName("path")
    public String path;

    public OwnerPath(String ownerQid, String path) {
        this.ownerQid = ownerQid;
        this.path = path;
    }
}
