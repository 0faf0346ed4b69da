/*
 * Network response type adding one string read from the JSON "result" key, returned by getResult.
 */
package app.member.depart;

import app.common.network.NetResponse;

import com.google.gson.annotations.SerializedName;

public class ResultResponse extends NetResponse {

    @SerializedName("result")
    private String result;

    public String getResult(){
        return result;
    }
}
