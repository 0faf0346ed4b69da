/*
 * Callbacks a node-list loader reports to: errors, clearing, a full load, and appended nodes.
 */
package com.qihoo.cloudisk.sdk.net.model.node;

import java.util.List;

/**
 * 文件节点列表监听器
 */
public interface NodeListListener {
    boolean onError(final int errno, final String errstr);
    void onClear();
    void onNodesLoaded(List<NodeModel> items);
    void onNodesAdded(List<NodeModel> items);
}
