/*
 * Gson-mapped page of uploaded items, binding node_list and has_next because they are marked
 * Expose.
 */
package com.qihoo.cloudisk.sdk.core.transport.uploaded.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.List;

public class UploadedNetData extends NetModel {
    @SerializedName("has_next")
    @Expose
    private int hasNextPage;

    @SerializedName("node_list")
    @Expose
    private List<UploadedItem> nodeList = null;

    public List<UploadedItem> getUploadedItems() {
        return nodeList;
    }

    public boolean isHasNextPage() {
        // Any has_next value other than 1 means no further page, including an absent field that
        // leaves the int at 0.
        return hasNextPage == 1;
    }
}
