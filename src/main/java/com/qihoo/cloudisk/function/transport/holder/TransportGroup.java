/*
 * Holds one section of the transport list, all pushed into the shared TransportListAdapter: a
 * header row for the group, then one row per TransferRecord when expanded. setItems builds rows
 * for the first fill, and refreshItems updates rows in place from a given header position. Both
 * end by copying the new records into items. Selection is kept as a set of task ids, apart from
 * the row list.
 */
package com.qihoo.cloudisk.function.transport.holder;

import com.qihoo.cloudisk.function.transport.TransportListAdapter;
import com.qihoo.cloudisk.sdk.core.transport.TransferRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TransportGroup {

    protected final int groupType;
    protected final TransportListAdapter transportContext;
    /**
     * Keyed by task id rather than record, so a selection still matches when records are replaced
     * by new instances with the same id.
     */
    protected final Set<Long> selectedIds = new HashSet<Long>();

    public int transportType = 2;// 2: download
    public boolean expanded = true;
    public final List<TransferRecord> items = new ArrayList<TransferRecord>();

    public TransportGroup(int groupType, TransportListAdapter containerAdapter) {
        this.groupType = groupType;
        this.transportContext = containerAdapter;
    }

    public boolean hasChanged(List<TransferRecord> newItems) {
        return !isSameList(items, newItems);
    }

    /**
     * An empty list adds no rows at all, not even the header, and a collapsed group adds only the
     * header; the records are stored either way.
     */
    public void setItems(List<TransferRecord> items) {
        if (!items.isEmpty()) {
            transportContext.addItem(groupType, this);
            if(expanded){
                for(TransferRecord item : items){
                    transportContext.addItem(TransportListAdapter.getViewType(item), item);
                }
            }
        }
        replaceItems(items);
    }

    /**
     * sectorPosition is the header's row, so records start one row below it; for example, a header
     * at 5 puts record 2 at row 8.
     */
    public void refreshItems(int sectorPosition, List<TransferRecord> newItems) {
        if(!newItems.isEmpty() && expanded){
            notifyChangedItems(sectorPosition+1, items, newItems);
        }
        replaceItems(newItems);
    }

    private void notifyChangedItems(int startSectorPosition, List<TransferRecord> originItems, List<TransferRecord> newItems) {
        int size = originItems.size();
        for(int i=0; i < size; i++){
            TransferRecord item = originItems.get(i);
            TransferRecord newItem = newItems.get(i);
            if(!item.equals(newItem)){
                transportContext.setItem(startSectorPosition+i, TransportListAdapter.getViewType(newItem), newItem);
                transportContext.refreshItem(startSectorPosition+i);
            }else{
                // An unchanged record puts the old instance back into the caller's list, so items,
                // filled from that list next, keeps holding the same objects the adapter already
                // shows.
                newItems.set(i, item);
            }
        }
    }

    public void selectAll() {
        selectedIds.clear();
        for (TransferRecord item : items) {
            selectedIds.add(item.taskId);
        }
        transportContext.refreshSelection();
    }

    public void deselectAll() {
        selectedIds.clear();
        transportContext.refreshSelection();
    }

    public void selectItem(TransferRecord item) {
        selectedIds.add(item.taskId);
    }

    public void deselectItem(TransferRecord item) {
        selectedIds.remove(item.taskId);
    }

    public boolean isSelected(TransferRecord item) {
        return selectedIds.contains(item.taskId);
    }

    /**
     * With no items this is true, since 0 >= 0.
     */
    public boolean isAllSelected() {
        return getSelectedCount() >= getItemCount();
    }

    public int getItemCount() {
        return items.size();
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    /**
     * Returns the live set, so changes made through it alter this group's selection.
     */
    public Set<Long> getSelectedIds() {
        return selectedIds;
    }

    private void replaceItems(List<TransferRecord> items){
        this.items.clear();
        this.items.addAll(items);
    }

    private boolean isSameList(List<TransferRecord> list1, List<TransferRecord> list2) {
        boolean isSame = list1.size() == list2.size();
        if(isSame){
            for(int i = 0, size = list1.size(); i < size; i++){
                if(!isSameItem(list1.get(i), list2.get(i))){
                    isSame = false;
                    break;
                }
            }
        }
        return isSame;
    }

    /**
     * Records match on task id, direction and view type only, so changes in other fields don't
     * make hasChanged true.
     */
    private boolean isSameItem(TransferRecord item1, TransferRecord item2) {
        if (item1 == null && item2 == null) {
            return true;
        } else if (item1 != null && item2 != null) {
            return item1.taskId == item2.taskId
                    && item1.direction == item2.direction
                    && TransportListAdapter.getViewType(item1) == TransportListAdapter.getViewType(item2);
        }
        return false;
    }
}
