/*
 * Carries one page of a day's timeline reply, with Gson mapping the server's keys onto the fields
 * below.
 */
package app.file.list;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

public class TimelineDateResponse extends NetResponse {


    @SerializedName("get_num")
    public int fetchedCount;

    @SerializedName("retnum")
    public int retCount;

    /**
     * Tells whether another start/limit page exists after this one.
     */
    @SerializedName("has_next_page")
    public boolean hasNextPage;

    @SerializedName("node_list")
    public List<NodeModel> nodes;

    @SerializedName("update_key")
    public String updateKey;


}
