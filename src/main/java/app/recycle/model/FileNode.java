/*
 * Gson model for one recycle-bin entry, with each field bound to a response key by
 * @SerializedName. Identity rests on nodeId alone, because equals and hashCode both use it. Two
 * nodes with the same nodeId therefore count as one in sets and maps, whatever their other fields
 * hold.
 */
package app.recycle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileNode {
    @Expose
    @SerializedName("scid")
    public String contentId;
    @Expose
    @SerializedName("nid")
    public String nodeId;  // unique identifier
    @Expose
    @SerializedName("qid")
    private String qid;
    @Expose
    @SerializedName("eid")
    private String eid;
    @Expose
    @SerializedName("pid")
    private String pid;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("is_share")
    private String isShare;
    @Expose
    @SerializedName("count_size")
    private String countSize;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("create_time")
    private String createTime;
    @Expose
    @SerializedName("modify_time")
    private String modifyTime;
    @Expose
    @SerializedName("attribute")
    private String attribute;
    @Expose
    @SerializedName("file_hash")
    public String fileHash;
    @Expose
    @SerializedName("version")
    private String version;
    @Expose
    @SerializedName("favorite")
    private String favorite;
    @Expose
    @SerializedName("mtime")
    private String mtime;
    @Expose
    @SerializedName("share_qid")
    private String shareQid;

    /**
     * Returns true only when type is exactly the string "1". A null type gives false, but node
     * itself must be non-null.
     */
    public static boolean isFile(FileNode node) {
        return "1".equals(node.type);
    }

    public String getName() {
        return name;
    }

    public String getNodeId() {
        return nodeId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Requires the exact same class, so a subclass instance never equals a FileNode. nodeId
        // must be non-null on this side, since it is dereferenced.
        if ((obj != null) && (getClass() == obj.getClass())) {
            FileNode other = (FileNode) obj;
            return this.nodeId.equals(other.nodeId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return nodeId.hashCode();
    }
}
