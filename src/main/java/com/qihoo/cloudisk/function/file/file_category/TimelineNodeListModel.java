/*
 * Gson response model for one timeline node page: the update key, the next-page flag, the node
 * list, and the retnum and get_num counts mapped from their JSON fields.
 */
package com.qihoo.cloudisk.function.file.file_category;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

public class TimelineNodeListModel extends NetModel {

    @SerializedName("update_key")
    public String update_key;

    @SerializedName("has_next_page")
    public boolean has_next_page;

    @SerializedName("node_list")
    public List<NodeModel> nodeList;

    @SerializedName("retnum")
    public int retnum;

    @SerializedName("get_num")
    public int get_num;

}
