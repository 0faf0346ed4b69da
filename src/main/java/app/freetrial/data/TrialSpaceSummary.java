/*
 * Holds the response of the sendFreeTrial call, with summary strings and three flags that mark
 * which fields must be filled in. Gson fills it from JSON keys, and it is Serializable, with a
 * fixed serialVersionUID.
 */
package app.freetrial.data;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

import java.io.Serializable;

public class TrialSpaceSummary extends NetResponse implements Serializable {
    /**
     * A fixed value keeps the serialized form stable even when the class is recompiled.
     */
    private static final long serialVersionUID = 3594653251789219311L;
    @SerializedName("content")
    public String content;
    @SerializedName("total_size")
    public String totalSize;
    @SerializedName("total_user")
    public String totalUser;
    @SerializedName("total_node")
    public String totalNode;
    @SerializedName("expire")
    public String expire;

    /**
     * 必填项
     */
    @SerializedName("imei2")
    public boolean imeiRequired = true;
    @SerializedName("phone")
    public boolean phoneRequired = true;
    @SerializedName("qid")
    public boolean qidRequired = true;

    // 上面3个都是false时返回true
    public boolean noRequirements() {
        // Example: imei and qid not required but phone required gives false; only all three false
        // gives true.
        return !imeiRequired && !phoneRequired && !qidRequired;
    }
}
