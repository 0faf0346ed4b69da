package app.cloud.disk.sdk.net.bean.node;

import app.common.network.NetResponse;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.ArrayList;

/**
 * Nodes answered as the "data" array (getAllNodeByPath, getNodesBaseInfo): the same field as
 * com.qihoo.cloudisk.sdk.net.model.node.DownloadNodeListModel, on the app.net envelope.
 */
public class NodeListResponse extends NetResponse {
    @SerializedName("data")
    public ArrayList<NodeModel> nodes;
}
