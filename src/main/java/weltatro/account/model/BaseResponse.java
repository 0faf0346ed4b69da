/*
 * Gson maps the errno and errmsg keys of every response onto these fields.
 */
package weltatro.account.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("errno")
    public int errorCode;
    @SerializedName("errmsg")
    public String errorMessage;
}
