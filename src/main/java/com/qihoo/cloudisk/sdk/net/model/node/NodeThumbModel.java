package com.qihoo.cloudisk.sdk.net.model.node;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.Map;

/**
 * Desc:缩略图响应实体
 */
public class NodeThumbModel extends NetModel {

    /**
     * 文件hash及其缩略图url映射
     */
    @SerializedName("urls") public Map<String, String> urls;
}
