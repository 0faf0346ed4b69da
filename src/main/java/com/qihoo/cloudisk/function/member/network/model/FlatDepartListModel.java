/*
 * Holds a reply's departs array as untyped Gson values. Nothing here gives the entries a model
 * type, so readers must cast them.
 */
package com.qihoo.cloudisk.function.member.network.model;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.List;

public class FlatDepartListModel extends NetModel{

    @SerializedName("departs")
    private List<Object> mDeparts;

    public List<Object> getDeparts() {
        return mDeparts;
    }

    public void setDeparts(List<Object> mDeparts) {
        this.mDeparts = mDeparts;
    }
}
