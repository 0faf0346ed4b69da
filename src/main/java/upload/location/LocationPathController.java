/*
 * Keeps the breadcrumb trail of folders shown in a `LocationBarView` and sits between the bar and
 * an outer listener. `setPath` pushes a folder node, and clicking a node or calling `goBack` first
 * trims the trail back to that node, then forwards the click to the outer listener.
 */
package upload.location;

import android.text.TextUtils;

import com.qihoo.cloudisk.widget.location.LocationBarView;

import app.async2.path.PathUtils;
import app.widget.model.IndexedItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocationPathController implements LocationBarView.LocationClickListener {

    public LocationBarView locationBar;
    public LocationBarView.LocationClickListener listener;
    public final List<IndexedItem> nodes = new ArrayList<>();

    /**
     * Registers itself as the bar's click listener, so every node click passes through
     * `onNodeClick` here.
     */
    public LocationPathController(LocationBarView locationBar, LocationBarView.LocationClickListener listener) {
        this.locationBar = locationBar;
        this.locationBar.setLocationBarClickListener(this);
        this.listener = listener;
    }

    @Override
    public boolean canNavigate() {
        return listener.canNavigate();
    }

    /**
     * The trail is trimmed before forwarding, so the outer listener sees the bar already showing
     * the clicked node as the last one.
     */
    @Override
    public void onNodeClick(IndexedItem item) {
        truncateTo(item);
        if (listener != null) {
            listener.onNodeClick(item);
        }
    }

    /**
     * A null or empty path adds no node, but the bar is still refreshed.
     */
    public void setPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            pushNode(path);
        }
        locationBar.setNodeList(nodes);
    }

    public final void pushNode(String path) {
        nodes.add(new IndexedItem(path, nodeName(path), null));
    }

    public IndexedItem getLastNode() {
        if (nodes.isEmpty()) {
            return null;
        }
        return nodes.get(nodes.size() - 1);
    }

    /**
     * The root separator gets a fixed label. Any other path uses `PathUtils.getDisplayName`.
     */
    public final String nodeName(String path) {
        if (File.separator.equals(path)) {
            return "手机";
        }
        return PathUtils.getDisplayName(new File(path));
    }

    /**
     * Needs at least two nodes. For example, the trail [/, /sdcard, /sdcard/DCIM] clicks /sdcard,
     * leaves [/, /sdcard] and returns true.
     */
    public boolean goBack() {
        if(nodes.size() <= 1) {
            return false;
        }
        onNodeClick(nodes.get(nodes.size() - 2));
        return true;
    }

    /**
     * Keeps nodes up to and including the first one whose title matches. Titles are display names,
     * so two folders with the same name stop at the earlier one, and if nothing matches, the whole
     * trail is kept.
     */
    public final void truncateTo(IndexedItem item) {
        List<IndexedItem> cache = new ArrayList<>();
        for (IndexedItem i : nodes) {
            cache.add(i);
            if (i.title.equals(item.title)) {
                break;
            }
        }
        nodes.clear();
        nodes.addAll(cache);
        locationBar.setNodeList(nodes);
    }

}
