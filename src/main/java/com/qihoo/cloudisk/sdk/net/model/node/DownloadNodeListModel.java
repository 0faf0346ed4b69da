/*
 * Wraps a download-node response; Gson fills nodeList from the JSON "data" array, leaving it null
 * when absent.
 */
package com.qihoo.cloudisk.sdk.net.model.node;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.ArrayList;

/**
 * Desc:下载文件节点列表
 */
public class DownloadNodeListModel extends NetModel {
    @SerializedName("data") public ArrayList<NodeModel> nodeList;
}
