/*
 * Gson wrapper that reads the BackupInfo entries from the response's data array.
 */
package com.qihoo.cloudisk.contact;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.List;

public class BackupInfoList extends NetModel {

    /**
     * Package-private, so only code in this package can read the list.
     */
    @SerializedName("data")
    List<BackupInfo> data;
}
