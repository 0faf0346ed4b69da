/*
 * Gson-mapped response holding one share password, read from the pwd key.
 */
package app.cloud.share.model;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

public class PasswordInfo extends NetResponse {
    @SerializedName("pwd")
    public String password;
}
