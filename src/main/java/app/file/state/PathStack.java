package app.file.state;

import com.qihoo.cloudisk.widget.location.LocationBarView;

import java.util.ArrayList;
import java.util.List;

import app.department.model.DepartmentTree.DepartNode;
import app.widget.model.IndexedItem;

/**
 * The departments opened on the permission screen, root first, mirrored in the location bar. Each
 * bar item is titled with the department id, shows the department name and carries the
 * DepartNode as payload. A click on an item cuts the stack back to it before the listener hears
 * of it.
 */
public class PathStack implements LocationBarView.LocationClickListener {
    private final LocationBarView.LocationClickListener listener;
    private final List<IndexedItem> nodes = new ArrayList<>();
    private final LocationBarView locationBar;

    public PathStack(LocationBarView locationBar, LocationBarView.LocationClickListener listener) {
        this.locationBar = locationBar;
        this.locationBar.setLocationBarClickListener(this);
        this.listener = listener;
    }

    private void truncateTo(IndexedItem node) {
        List<IndexedItem> kept = new ArrayList<>();
        for (IndexedItem item : nodes) {
            kept.add(item);
            if (item.title.equals(node.title)) {
                break;
            }
        }
        nodes.clear();
        nodes.addAll(kept);
        locationBar.setNodeList(nodes);
    }

    /**
     * Opens the parent of the department shown; false at the top level.
     */
    public boolean goBack() {
        int size = nodes.size();
        if (size <= 1) {
            return false;
        }
        onNodeClick(nodes.get(size - 2));
        return true;
    }

    public void setNodes(List<DepartNode> path) {
        nodes.clear();
        for (DepartNode node : path) {
            addNode(node);
        }
        locationBar.setNodeList(nodes);
    }

    public void push(DepartNode node) {
        addNode(node);
        locationBar.setNodeList(nodes);
    }

    /**
     * The department shown, or null before the first load.
     */
    public DepartNode top() {
        if (nodes.isEmpty()) {
            return null;
        }
        return (DepartNode) nodes.get(nodes.size() - 1).payload;
    }

    private void addNode(DepartNode node) {
        nodes.add(new IndexedItem(node.getId(), node.getName(), node));
    }

    @Override
    public void onNodeClick(IndexedItem node) {
        truncateTo(node);
        if (listener != null) {
            listener.onNodeClick(node);
        }
    }

    @Override
    public boolean canNavigate() {
        return listener.canNavigate();
    }
}
