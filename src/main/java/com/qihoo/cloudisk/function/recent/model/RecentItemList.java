/*
 * Response body for recent-item requests. Gson fills data from the JSON "data" array, and
 * NetRecentSource emits that list as it is.
 */
package com.qihoo.cloudisk.function.recent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.ArrayList;
import java.util.List;

public class RecentItemList extends NetModel {

    @Expose
    @SerializedName("data")
    private List<RecentItem> data = new ArrayList<>();

    public List<RecentItem> getData() {
        return data;
    }
}
