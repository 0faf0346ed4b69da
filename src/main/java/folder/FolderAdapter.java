/*
 * Recycler adapter for NodeModel folder rows, each bound by FolderItemHolder with the
 * folder_list_item layout under view type 1. Holders reach the owner through the adapter: both the
 * selection event and the shared-space query are forwarded to an optional Listener.
 */
package folder;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.folder.FolderItemHolder;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;

@ItemViews({

        @ItemView(
                holder = FolderItemHolder.class,
                layout = R.layout.folder_list_item,
                viewType = 1
        )
})
public class FolderAdapter extends MultiTypeAdapter<NodeModel> {

    public Listener listener;

    public FolderAdapter(Context context) {
        super(context);
    }

    // Without a listener, no space counts as shared and notifySelected does nothing.
    public boolean isSharedSpace() {
        if (listener != null) {
            return listener.isSharedSpace();
        }
        return false;
    }

    public void notifySelected(NodeModel data) {
        if (listener != null) {
            listener.onSelected(data);
        }
    }

    // Replaces any earlier listener; passing null turns forwarding off.
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSelected(NodeModel data);

        boolean isSharedSpace();
    }
}
