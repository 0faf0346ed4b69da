/*
 * Lists NodeModel items in a recycler with a single item type and passes folder picks and the
 * navigate-up check on to one optional listener, which setListener replaces and which may be null.
 */
package com.qihoo.cloudisk.folder;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;

@ItemTypes(@ItemType(index = 1, layoutRes = R.layout.folder_list_item, holderClass = FolderItemHolder.class))
public class FolderAdapter extends BaseRecyclerAdapter<NodeModel> {

    private FolderSelectListener listener;

    public FolderAdapter(Context context) {
        super(context);
    }

    /**
     * Does nothing while no listener is set, so a selection made before setListener is lost.
     */
    public void dispatchFolderSelected(NodeModel node) {
        if (listener != null) {
            listener.onFolderSelected(node);
        }
    }

    /**
     * False whenever no listener is set.
     */
    public boolean canNavigateUp() {
        return listener != null && listener.isNotPersonalSpace();
    }

    public void setListener(FolderSelectListener listener) {
        this.listener = listener;
    }

    public interface FolderSelectListener {

        void onFolderSelected(NodeModel node);

        boolean isNotPersonalSpace();
    }
}
