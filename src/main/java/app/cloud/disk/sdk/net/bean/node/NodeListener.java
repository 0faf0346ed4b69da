package app.cloud.disk.sdk.net.bean.node;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

/**
 * Receives the result of one node-list load: onComplete when the load is under way,
 * onNodesRefreshed with nodes taken from the cache, onNodesLoaded with the server's nodes, or
 * shouldRetry with the server's error (the caller's return value says whether the error was
 * handled).
 */
public interface NodeListener {

    boolean shouldRetry(int errorCode, String errorMessage);

    void onComplete();

    void onNodesLoaded(List<NodeModel> nodeList);

    void onNodesRefreshed(List<NodeModel> nodeList);
}
