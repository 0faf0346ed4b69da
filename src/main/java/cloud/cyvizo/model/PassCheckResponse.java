/*
 * Holds the result of checkPass. isPass is true only when is_pass equals 0. Any other value, or a
 * missing key (which keeps the -1 initial value), reads as not passed.
 */
package cloud.cyvizo.model;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

public class PassCheckResponse extends NetResponse {
    @SerializedName("msg")
    private String message;

    @SerializedName("is_pass")
    private int passStatus = -1;


    public String getMessage() {
        return message;
    }

    public boolean isPass(){
        return passStatus == 0;
    }
}
