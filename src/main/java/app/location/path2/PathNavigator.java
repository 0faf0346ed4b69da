package app.location.path2;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.widget.location.LocationBarView;

import java.util.List;

import app.widget.model.IndexedItem;

/**
 * Breadcrumb of folder nodes: like the path navigator, but each entry carries its NodeModel as
 * payload, so a click hands the folder itself to the listener.
 */
public class PathNavigator extends app.location.path.PathNavigator {

    public PathNavigator(LocationBarView locationBarView, LocationBarView.LocationClickListener clickListener) {
        super(locationBarView, clickListener);
    }

    /**
     * Title shown for the root entry.
     */
    public void setRootName(String name) {
        setRootPath(name);
    }

    /**
     * Replaces the entries with the given chain, root first.
     */
    public void setFiles(List<NodeModel> chain) {
        nodes.clear();
        for (NodeModel node : chain) {
            nodes.add(toItem(node));
        }
        locationBar.setNodeList(nodes);
    }

    public void push(NodeModel node) {
        nodes.add(toItem(node));
        locationBar.setNodeList(nodes);
    }

    private IndexedItem toItem(NodeModel node) {
        return new IndexedItem(node.filePath, resolveName(node.filePath), node);
    }
}
