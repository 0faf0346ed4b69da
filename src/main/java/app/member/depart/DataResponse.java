/*
 * Network response type whose only added field is the JSON "data" value, read as a string.
 */
package app.member.depart;

import app.common.network.NetResponse;

import com.google.gson.annotations.SerializedName;

public class DataResponse extends NetResponse {

    @SerializedName("data")
    private String data;

    public String getData(){
        return data;
    }
}
