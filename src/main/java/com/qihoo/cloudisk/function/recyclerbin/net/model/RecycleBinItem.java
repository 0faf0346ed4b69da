/*
 * One recycle bin entry as parsed from node_list, identified by its node id.
 */
package com.qihoo.cloudisk.function.recyclerbin.net.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecycleBinItem {

    @SerializedName("nid")
    @Expose
    public String nodeId ;

    @SerializedName("name")
    @Expose
    public String name ;

    @SerializedName("type")
    @Expose
    private String fileType ; //"type":"0",非目录，1：目录

    /**
     * Identity rests on nodeId alone, so a freshly loaded copy of an entry equals an earlier one
     * even if its name or type differ; hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecycleBinItem that = (RecycleBinItem) o;

        return nodeId.equals(that.nodeId);

    }

    @Override
    public int hashCode() {
        return nodeId.hashCode();
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getName() {
        return name;
    }
    public static boolean isFolder(RecycleBinItem data){
        // Comparing from the literal means a missing type, like "0", counts as a file.
        return "1".equals(data.fileType);
    }
}
