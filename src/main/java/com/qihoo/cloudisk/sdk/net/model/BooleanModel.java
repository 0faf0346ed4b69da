package com.qihoo.cloudisk.sdk.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer whose "data" is a plain boolean.
 */
public class BooleanModel extends NetModel {
    @SerializedName("data")
    public boolean data;
}
