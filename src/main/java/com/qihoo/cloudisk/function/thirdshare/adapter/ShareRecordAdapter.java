/*
 * Lists share records and tracks a multi-selection over them. selectedItems maps the adapter
 * position at bind time to the item. Selection mode only controls whether each row's checkbox is
 * visible, and the listener is told after every checkbox tap. Callers read the selection through
 * getSelectedCount and getSelectedItems.
 */
package com.qihoo.cloudisk.function.thirdshare.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.CheckBox;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.thirdshare.network.model.ShareListModel;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.Map;

@ItemTypes(
        @ItemType(value = ShareNormalHolder.class, layoutRes = R.layout.file_share_record_item, index = 0)
)
public class ShareRecordAdapter extends BaseRecyclerAdapter<ShareListModel.FileShareItem> {
    /**
     * Keyed by adapter position, while clearSelection, getSelectedCount and getSelectedItems work
     * on the entries or values regardless of key.
     */
    public Map<Integer, ShareListModel.FileShareItem> selectedItems =
            new ArrayMap<>();
    private boolean selectionMode;
    private SelectionChangeListener listener;

    public ShareRecordAdapter(Context context) {
        super(context);
    }

    /**
     * Only flips the flag. Rows show or hide their checkbox the next time they are bound.
     */
    public void toggleSelectionMode() {
        selectionMode = !selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Rebinds the list only when something was selected, so clearing an empty selection causes no
     * refresh.
     */
    public void clearSelection() {
        if (selectedItems.size() > 0) {
            selectedItems.clear();
            notifyDataSetChanged();
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void setSelectionListener(SelectionChangeListener listener) {
        this.listener = listener;
    }

    public ArrayList<ShareListModel.FileShareItem> getSelectedItems() {
        return new ArrayList<>(selectedItems.values());
    }

    @Override
    protected void onBindItem(RecyclerViewHolder<?> holder, final ShareListModel.FileShareItem item,
            final int position) {
        // The checked state comes from whether this position has an entry. The click listener is
        // replaced on every bind, so it captures the current item and position.
        super.onBindItem(holder, item, position);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_delete);
        checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selectedItems.containsKey(position));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an item already present removes one entry holding it through the map's
                // values view. Otherwise the item is stored under this position.
                if (selectedItems.values().contains(item)) {
                    selectedItems.values().remove(item);
                } else {
                    selectedItems.put(position, item);
                }
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
    }

    public interface SelectionChangeListener {
        void onSelectionChanged();
    }

}
