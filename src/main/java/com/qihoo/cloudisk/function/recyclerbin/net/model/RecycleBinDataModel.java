/*
 * Gson target for the recycle bin listing response: node_list becomes the list of RecycleBinItem
 * entries, alongside the retnum and ver values.
 */
package com.qihoo.cloudisk.function.recyclerbin.net.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.List;

public class RecycleBinDataModel extends NetModel {
    @Expose
    @SerializedName("node_list")
    private List<RecycleBinItem> mModelList;

    /**
     * Boxed, so an absent retnum stays null instead of defaulting to zero.
     */
    @Expose
    @SerializedName("retnum")
    private Integer retnum;

    @Expose
    @SerializedName("ver")
    private String ver;

    public List<RecycleBinItem> getModelList() {
        return mModelList;
    }

    public Integer getRetnum() {
        return retnum;
    }

    public String getVer() {
        return ver;
    }
}
