/*
 * Selectable list entry wrapping a NodeModel, reporting type 1 and keyed by the node's nid. The
 * copy constructor carries selection, time, action and terminal over from another item while
 * attaching a new node.
 */
package app.pdf.ui.model;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NodeItem extends SelectableItem implements Serializable {
    @Expose
    @SerializedName("node")
    private NodeModel node;

    public NodeItem() {
    }

    public NodeItem(NodeModel node) {
        this.node = node;
    }

    public NodeItem(NodeItem other, NodeModel node) {
        this.node = node;
        setSelected(other.isSelected());
        setTime(other.getTime());
        setAction(other.getAction());
        setTerminal(other.getTerminal());
    }

    public NodeModel getNode() {
        return node;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getKey() {
        // Without a node the key is an empty string rather than null.
        return node != null ? node.nid : "";
    }
}
