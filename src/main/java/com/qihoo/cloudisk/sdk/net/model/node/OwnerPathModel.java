/*
 * Pairs an owner qid with a path for Gson to write under the keys owner_qid and path; the class
 * offers no getters.
 */
package com.qihoo.cloudisk.sdk.net.model.node;

import com.google.gson.annotations.SerializedName;

/**
 * Desc:包含拥有者与文件名的文件路径
 */
public class OwnerPathModel {
    @SerializedName("owner_qid") private String ownerQid;

    @SerializedName("path") private String path;

    public OwnerPathModel(String ownerQid, String path) {
        this.ownerQid = ownerQid;
        this.path = path;
    }
}
