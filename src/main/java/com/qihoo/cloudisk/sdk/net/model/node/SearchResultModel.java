/*
 * Holds one page of search results: retnum and total stay raw strings, node_list fills nodeList,
 * and has_next_page tells whether another page follows.
 */
package com.qihoo.cloudisk.sdk.net.model.node;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.List;

/**
 * Desc:文件搜索结果列表
 */
public class SearchResultModel extends NetModel {
    @SerializedName("retnum") public String count;
    @SerializedName("total") public String total;
    @SerializedName("node_list") public List<NodeModel> nodeList;
    @SerializedName("has_next_page") public boolean hasNexPage;
}
