/*
 * Gson-mapped response carrying a share's expiry time, renewal tip text and remaining day count,
 * all kept as strings.
 */
package app.cloud.share.model;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

/**
 * Share expiry model
 *
 */
public class ExpireInfo extends NetResponse {
    @SerializedName("expire")
    public String expireTime;

    @SerializedName("renew_tips")
    public String renewTips;

    @SerializedName("expire_day_count")
    public String expireDayCount;
}
