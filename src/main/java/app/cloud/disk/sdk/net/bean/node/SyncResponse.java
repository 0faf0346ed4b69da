package app.cloud.disk.sdk.net.bean.node;

import app.common.network.NetResponse;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

/**
 * One page of a folder listing (MFile.getNodeList and the like): the same fields as
 * com.qihoo.cloudisk.sdk.net.model.node.NodeListModel, on the app.net envelope.
 */
public class SyncResponse extends NetResponse {
    @SerializedName("retnum")
    public String count;

    @SerializedName("update_key")
    public String updateKey;

    @SerializedName("node_list")
    public List<NodeModel> nodeList;
}
