/*
 * Supplies an import task with its selected nodes, string lookups, and a move call returning an
 * observable response.
 */
package app.fileaction.handler;

import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

import rx.Observable;

public interface  ImportDataSource{

    Observable<NetResponse> moveFiles(String names, String dest);

    List<NodeModel> getItems();

    String getString(int resId);
}
