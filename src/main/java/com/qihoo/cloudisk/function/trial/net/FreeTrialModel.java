/*
 * Gson-mapped, Serializable response of sendFreeTrial: trial totals and expiry as strings, plus
 * three flags for whether the device id, phone and qid were already used.
 */
package com.qihoo.cloudisk.function.trial.net;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.io.Serializable;

public class FreeTrialModel extends NetModel implements Serializable {
    private static final long serialVersionUID = 3594653251789219311L;

    @SerializedName("total_size")
    public String spaceSize;
    @SerializedName("expire")
    public String expire;
    @SerializedName("total_node")
    public String nodeCount;
    @SerializedName("total_user")
    public String userCount;
    @SerializedName("content")
    public String content;

    /**
     * All three flags default to true, so any key missing from the response counts as used and
     * makes isAllOK false.
     */
    @SerializedName("imei2")
    public boolean devidUsed = true;
    @SerializedName("phone")
    public boolean phoneUsed = true;
    @SerializedName("qid")
    public boolean qidUsed = true;

    public boolean isAllOK() {
        return !devidUsed && !phoneUsed && !qidUsed;
    }

    /**
     * Example: devid false, qid false and phone true give true; if the device id or qid is also
     * used, it gives false.
     */
    public boolean onlyPhoneUsed() {
        boolean onlyPhoneUsed = !devidUsed && !qidUsed && phoneUsed;
        return onlyPhoneUsed;
    }

}
