package cloud.galrotro.sync.model;

import app.common.network.NetResponse;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadedItem;

import java.util.List;

/**
 * One page of MFile.getNodesBaseInfo (the account's uploaded files): the fields of
 * com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadedNetData on the app.net envelope.
 */
public class UploadedPage extends NetResponse {
    @SerializedName("has_next")
    public int hasNext;

    @SerializedName("node_list")
    public List<UploadedItem> nodeList;

    public List<UploadedItem> getItems() {
        return nodeList;
    }

    public boolean hasMore() {
        return hasNext == 1;
    }
}
