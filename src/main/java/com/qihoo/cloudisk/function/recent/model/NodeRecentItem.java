/*
 * Recent-item entry for a file node, read by Gson from the JSON field "node". Its id is the node's
 * nid, or an empty string when there is no node, and its type is 1.
 */
package com.qihoo.cloudisk.function.recent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.io.Serializable;

public class NodeRecentItem extends CheckableRecentItem implements Serializable {

    @Expose
    @SerializedName("node")
    private NodeModel nodeModel;

    public NodeRecentItem() {
    }

    public NodeRecentItem(NodeModel nodeModel) {
        this.nodeModel = nodeModel;
    }

    /**
     * Copies the other item's checked flag, update time, operation and platform but takes the new
     * node, so the id follows the new node.
     */
    public NodeRecentItem(NodeRecentItem otherItem, NodeModel nodeModel) {
        this.nodeModel = nodeModel;
        setChecked(otherItem.isChecked());
        setUpdateTime(otherItem.getUpdateTime());
        setOperation(otherItem.getOperation());
        setPlatform(otherItem.getPlatform());
    }

    public NodeModel getNodeModel() {
        return nodeModel;
    }

    public void setNodeModel(NodeModel nodeModel) {
        this.nodeModel = nodeModel;
    }

    @Override
    public String getId() {
        return nodeModel != null ? nodeModel.nid : "";
    }

    @Override
    public int getType() {
        return 1;
    }
}
