/*
 * Holds the add-space response; FreeTrialHelper shows the success screen only when received is
 * true, loading pageUrl and passing expireDate on.
 */
package app.freetrial.data;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

public class TrialSpaceResult extends NetResponse {
    @SerializedName("receive_success")
    public boolean received = false;

    @SerializedName("page_url")
    public String pageUrl; //活动页面的url
    @SerializedName("expire")
    public String expireDate; //过期时间


}
