/*
 * Tracks one section of the transfer list adapter: the header entry registered under type, the
 * section's TaskInfo rows, and the set of selected task ids. update registers the header and rows
 * with the adapter. onItemsChanged patches existing rows in place, starting one position after the
 * header. Both end by copying the new list into items. Selection is keyed by taskId, so it
 * survives row objects being replaced.
 */
package app.transport.ui.select;

import app.cloud.transfer.TaskInfo;
import app.transport.ui.TransportListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SelectionState {
    public final TransportListAdapter adapter;
    public final int type;
    public final Set<Long> selectedIds = new HashSet<>();
    public final List<TaskInfo> items = new ArrayList<>();
    public int mode = 2;
    public boolean autoSelect = true;

    public SelectionState(int type, TransportListAdapter adapter) {
        this.type = type;
        this.adapter = adapter;
    }

    public void update(List<TaskInfo> newItems) {
        if (!newItems.isEmpty()) {
            adapter.addTypedItem(type, this);
            // With autoSelect off, only the header is added and the rows stay out of the adapter.
            if (autoSelect) {
                for (TaskInfo item : newItems) {
                    adapter.addTypedItem(TransportListAdapter.getViewType(item), item);
                }
            }
        }
        replaceItems(newItems);
    }

    /**
     * Selects every current item by rebuilding selectedIds from items, then notifies the adapter's
     * callback.
     */
    public void refresh() {
        selectedIds.clear();
        for (TaskInfo item : items) {
            selectedIds.add(item.taskId);
        }
        adapter.notifyCallback();
    }

    public void select(TaskInfo item) {
        selectedIds.add(item.taskId);
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public Set<Long> getSelectedIds() {
        return selectedIds;
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean isAllSelected() {
        // Uses >=, so ids still selected for items that are gone count toward all being selected.
        return selectedIds.size() >= items.size();
    }

    public final boolean isSameItem(TaskInfo oldItem, TaskInfo newItem) {
        if (oldItem == null && newItem == null) {
            return true;
        }
        if (oldItem == null || newItem == null) {
            return false;
        }
        // Identity here is taskId, category and view type. Other fields may differ, so a status
        // change still counts as the same item.
        return oldItem.taskId == newItem.taskId && oldItem.category == newItem.category
                && TransportListAdapter.getViewType(oldItem) == TransportListAdapter.getViewType(newItem);
    }

    public final boolean isSameList(List<TaskInfo> oldList, List<TaskInfo> newList) {
        if (oldList.size() != newList.size()) {
            return false;
        }

        for (int i = 0, size = oldList.size(); i < size; i++) {
            if (!isSameItem(oldList.get(i), newList.get(i))) {
                return false;
            }
        }

        return true;
    }

    public boolean isSelected(TaskInfo item) {
        return selectedIds.contains(item.taskId);
    }

    public boolean hasChanged(List<TaskInfo> newItems) {
        return !isSameList(items, newItems);
    }

    public void onItemsChanged(int position, List<TaskInfo> newItems) {
        if (!newItems.isEmpty() && autoSelect) {
            // position is the header's adapter position, so row i of the section sits at position
            // + 1 + i.
            notifyItemChanges(position + 1, items, newItems);
        }
        replaceItems(newItems);
    }

    public final void notifyItemChanges(int offsetPos, List<TaskInfo> oldItems, List<TaskInfo> newItems) {
        for (int i = 0, size = oldItems.size(); i < size; i++) {
            final TaskInfo oldItem = oldItems.get(i);
            final TaskInfo newItem = newItems.get(i);
            if (!oldItem.equals(newItem)) {
                adapter.setItem(i + offsetPos, TransportListAdapter.getViewType(newItem), newItem);
                adapter.notifyItemChanged(i + offsetPos);
            } else {
                // Reuses the old object when equal, so items keeps the instances already held by
                // the adapter.
                newItems.set(i, oldItem);
            }
        }
    }

    public final void replaceItems(List<TaskInfo> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    public void clearSelection() {
        selectedIds.clear();
        adapter.notifyCallback();
    }

    public void deselect(TaskInfo item) {
        selectedIds.remove(item.taskId);
    }
}
