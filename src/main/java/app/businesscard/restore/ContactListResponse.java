/*
 * Reply to the contact list call; Gson fills contacts from the JSON "data" array.
 */
package app.businesscard.restore;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

import java.util.List;

public class ContactListResponse extends NetResponse {
    @SerializedName("data")
    public List<ContactRecord> contacts;
}
