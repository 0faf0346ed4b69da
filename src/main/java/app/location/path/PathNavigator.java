/*
 * Keeps the breadcrumb nodes of a LocationBarView in step with a file path. navigateTo rebuilds
 * the list with one node per directory level from the root down. Clicks on the bar return through
 * onNodeClick, which trims the list to the clicked node and forwards the click. goBack replays a
 * click on the parent node.
 */
package app.location.path;

import android.text.TextUtils;

import app.file.ui.FileUtils2;
import app.widget.model.IndexedItem;

import com.qihoo.cloudisk.widget.location.LocationBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PathNavigator implements LocationBarView.LocationClickListener {
    public final List<IndexedItem> nodes = new ArrayList<>();
    public LocationBarView locationBar;
    public LocationBarView.LocationClickListener listener;
    public String rootPath;

    public PathNavigator(LocationBarView locationBarView, LocationBarView.LocationClickListener clickListener) {
        listener = clickListener;
        locationBar = locationBarView;
        // Registering itself means bar clicks reach onNodeClick here before the outer listener
        // sees them.
        locationBar.setLocationBarClickListener(this);
    }

    @Override
    public void onNodeClick(IndexedItem indexedItem) {
        // If the outer listener refuses, the list stays untouched and the click is dropped.
        if (listener.canNavigate()) {
            truncateNodesTo(indexedItem);
            listener.onNodeClick(indexedItem);
        }
    }

    public final void addNode(String path) {
        String resolveName = resolveName(path);
        // The name is resolved before the separator is appended, so "/a/b" gets the name of "/a/b"
        // and the stored path "/a/b/".
        if (!(path.equals(File.separator))) {
            path = path + File.separator;
        }
        nodes.add(new IndexedItem(path, resolveName, null));
    }

    public final String resolveName(String path) {
        if (File.separator.equals(path)) {
            // The root node's title is rootPath, which stays null until setRootPath is called.
            return rootPath;
        }
        return FileUtils2.getFileName(path);
    }

    public boolean goBack() {
        if (nodes.size() <= 1) {
            return false;
        }
        // With nodes [/, /a/, /a/b/], this clicks /a/ and trims the list to two nodes.
        onNodeClick(nodes.get(nodes.size() - 2));
        return true;
    }

    // Keeps the nodes up to and including the clicked one.
    public final void truncateNodesTo(IndexedItem indexedItem) {
        List arrayList = new ArrayList();
        for (IndexedItem next : nodes) {
            arrayList.add(next);
            // Matching is by title, so the first node with an equal title ends the list, and with
            // no match every node is kept.
            if (next.title.equals(indexedItem.title)) {
                break;
            }
        }
        nodes.clear();
        nodes.addAll(arrayList);
        locationBar.setNodeList(nodes);
    }

    // Builds the node list from the root down to the given path.
    public void navigateTo(String fullPath) {
        if (!TextUtils.isEmpty(fullPath)) {
            LinkedList linkedList = new LinkedList();
            File file = new File(fullPath);
            do {
                // For "/a/b" the walk yields "/a/b", "/a", "/" and ends at the null parent, and
                // addFirst reverses this to root first.
                linkedList.addFirst(file.getAbsolutePath());
                file = file.getParentFile();
            } while (file != null);
            nodes.clear();
            for (String path : (LinkedList<String>) linkedList) {
                addNode(path);
            }
            locationBar.setNodeList(nodes);
        }
    }

    public void setRootPath(String path) {
        rootPath = path;
    }

    @Override
    public boolean canNavigate() {
        return true;
    }
}
