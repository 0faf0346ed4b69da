/*
 * Gives a menu filter chain its nodes and their count.
 */
package app.file.ui;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

public interface NodeSource {

    List<NodeModel> getNodes();

    int getCount();

}
