/*
 * Holds one contact backup record that Gson fills from a JSON response; each field takes the value
 * of the key named in its annotation.
 */
package com.qihoo.cloudisk.contact;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

public class BackupInfo extends NetModel {

    /**
     * The annotation fixes the JSON key, so renaming a field keeps the mapping.
     */
    @SerializedName("create_time")
    public long create_time;

    @SerializedName("qid")
    public String qid;

    @SerializedName("count")
    public int count;

    @SerializedName("dev_name")
    public String dev_name;

    @SerializedName("v_txl")
    public String v_txl;

    @SerializedName("eid")
    public String eid;

}
