/*
 * A list adapter over MediaFile items that tracks a selected subset in a synchronized set. Because
 * MediaFile equality depends only on the path, entries with the same path count as one selection.
 * Each change ends with notifyListener, which compares the selected count with the item count.
 * Compound updates hold the set's lock, so other synchronized users see them as a single step.
 */
package app.media;

import android.content.Context;

import app.common.recycler.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MediaSelector extends MultiTypeAdapter<MediaFile> {

    public final Set<MediaFile> selected = Collections.synchronizedSet(new HashSet<MediaFile>());
    public SelectionListener listener;

    public MediaSelector(Context context) {
        super(context);
    }

    public void select(MediaFile file) {
        selected.add(file);
        notifyListener();
    }

    public void deselect(MediaFile file) {
        selected.remove(file);
        notifyListener();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
        notifyListener();
    }

    public void reselectAll() {
        synchronized (selected) {
            selected.clear();
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                // Runs under the set's lock, so the clear and the refill appear as one change to
                // readers that also synchronize on selected.
                selected.add(getData(i));
            }
        }
        notifyDataSetChanged();
        notifyListener();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<MediaFile> getSelectedItems() {
        synchronized (selected) {
            // Iterating a synchronizedSet needs its lock held; the copy is taken under the lock
            // and then returned.
            return new ArrayList<MediaFile>(selected);
        }
    }

    public boolean isSelected(MediaFile file) {
        return selected.contains(file);
    }

    public boolean isAllSelected() {
        // Compares counts only. With no items and nothing selected, 0 >= 0 makes this report that
        // everything is selected.
        return selected.size() >= getItemCount();
    }

    public void notifyListener() {
        // Reads the field once, so a concurrent setListener(null) cannot clear it between the null
        // check and the call.
        SelectionListener listener = this.listener;
        if (listener == null) {
            return;
        }
        if (isAllSelected()) {
            listener.onAllSelected();
        } else {
            listener.onSelectionNotFull();
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the adapter's items and empties the selection. The listener then gets
     * onSelectionNotFull unless the new list is empty.
     */
    public void replaceSelection(List<MediaFile> items) {
        synchronized (selected) {
            clearItems();
            addAllItems(items);
            selected.clear();
            notifyDataSetChanged();
        }
        notifyListener();
    }

    public interface SelectionListener {

        void onSelectionNotFull();

        void onAllSelected();
    }
}
