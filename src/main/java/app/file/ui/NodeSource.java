package app.file.ui;

import app.cloud.disk.sdk.net.bean.node.NodeModel;

import java.util.List;

/**
 * Supplies the nodes and count that FileListChains hands to each MenuFilterChain.
 */
public interface NodeSource {

    List<NodeModel> getNodes();

    int getCount();

}
