/*
 * Gson model of one contact backup entry held by the server. The upload call returns it and the
 * list call returns a list of them, with the server's JSON keys mapped to these field names.
 */
package app.businesscard.restore;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

public class ContactRecord extends NetResponse {
    @SerializedName("qid")
    public String userId;
    @SerializedName("eid")
    public String entryId;
    @SerializedName("v_txl")
    public String txlVersion;
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("dev_name")
    public String deviceName;
    @SerializedName("count")
    public int count;
}
