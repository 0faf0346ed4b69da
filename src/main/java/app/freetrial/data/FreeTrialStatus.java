/*
 * Holds the free-trial check response, filled by Gson from JSON keys; NewUserHelper opens the
 * trial dialog only when freeTrial is true.
 */
package app.freetrial.data;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

public class FreeTrialStatus extends NetResponse {

    @SerializedName("freetrial")
    public boolean freeTrial;

    @SerializedName("size")
    public long size;

    @SerializedName("days")
    public int days;

    @SerializedName("user")
    public int userType;
}
