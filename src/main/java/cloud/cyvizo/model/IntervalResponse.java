/*
 * Holds the response to sendVerificationToMobile, reading the JSON key interval into an int that
 * stays 0 when the key is absent.
 */
package cloud.cyvizo.model;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

public class IntervalResponse extends NetResponse {
    @SerializedName("interval")
    private int interval;


    public int getInterval() {
        return interval;
    }
}
