package app.cloud.disk.sdk.net.bean.node;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

/**
 * One page of a search answer (MFile.searchList, MFileShare.searchShareList, FullTextSearch.query):
 * the nodes of the page, the total hit count and whether a next page exists.
 */
public class NodePageResponse extends NetResponse {
    @SerializedName("node_list")
    public List<NodeModel> nodes = new ArrayList<>();

    /** Total number of hits, sent as a string. */
    @SerializedName("total")
    public String total;

    @SerializedName("has_next_page")
    public boolean hasNextPage;
}
