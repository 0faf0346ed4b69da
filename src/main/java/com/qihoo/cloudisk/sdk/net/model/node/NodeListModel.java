package com.qihoo.cloudisk.sdk.net.model.node;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.List;

/**
 * Desc:文件节点列表
 */
public class NodeListModel extends NetModel {

    /**
     * 节点总数目
     */
    @SerializedName("retnum") public String count;
    /**
     * 列表的更新key
     */
    @SerializedName("update_key") public String updateKey;
    /**
     * 节点列表
     */
    @SerializedName("node_list") public List<NodeModel> nodeList;
}
