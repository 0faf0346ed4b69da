package app.common.network;

import com.google.gson.annotations.SerializedName;

/**
 * Answer whose "data" is a plain boolean, e.g. {"errno":0,"errmsg":"","data":true}.
 */
public class BooleanResponse extends NetResponse {
    @SerializedName("data")
    public boolean data;
}
