/*
 * Supplies a list of file nodes together with the integer space type they belong to.
 */
package com.qihoo.cloudisk.function.file;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

public interface NodeSource {
    List<NodeModel> getNodeList();

    int getSpaceTypeValue();
}
