/*
 * Recycler adapter for UploadFile rows that also tracks which rows are selected. Each change to
 * the selection ends in notifySelectionChanged, which tells the listener whether the selection is
 * full. Full means the selected count has reached the value returned by a(). Selection membership
 * follows UploadFile equality, so files are matched by path. Multi-step updates lock the set so
 * they happen as a single change.
 */
package com.qihoo.cloudisk.upload;

import android.content.Context;

import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description: 上传文件选择的适配器.额外多了一些接口
 */
public abstract class UploadSelectionAdapter extends BaseRecyclerAdapter<UploadFile> {
    /**
     * A synchronized set makes single calls atomic; steps that clear and refill it or copy it also
     * lock on the set itself.
     */
    private final Set<UploadFile> selectedFiles = Collections.synchronizedSet(new HashSet<UploadFile>());
    private SelectionListener listener;

    public UploadSelectionAdapter(Context context) {
        super(context);
    }

    /**
     * 重新设置 数据
     *
     * @param models the list of upload files
     */
    public void replaceAll(List<UploadFile> models) {
        // Replacing the items and clearing the selection happen under one lock, so no stale
        // selection survives the new data.
        synchronized (selectedFiles) {
            clearItems();
            addAll(models);
            selectedFiles.clear();
            g();
        }
        // The listener is called after the lock is released, so its callbacks do not run while
        // holding the set.
        notifySelectionChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void select(UploadFile file) {
        // Adding a file already selected, or another object with the same path, leaves the set
        // unchanged.
        selectedFiles.add(file);
        notifySelectionChanged();
    }

    public void deselect(UploadFile file) {
        selectedFiles.remove(file);
        notifySelectionChanged();
    }

    public boolean isSelected(UploadFile file) {
        return selectedFiles.contains(file);
    }

    public boolean isFull() {
        // With a() returning 0, even an empty selection counts as full.
        return selectedFiles.size() >= a();
    }

    public void selectAll() {
        synchronized (selectedFiles) {
            // Cleared first so that entries no longer in the list do not remain selected.
            selectedFiles.clear();
            int itemCount = a();
            for (int i = 0; i < itemCount; i++) {
                UploadFile file = getItemData(i);
                selectedFiles.add(file);
            }
        }
        g();
        notifySelectionChanged();
    }

    public void clearSelection() {
        selectedFiles.clear();
        g();
        notifySelectionChanged();
    }

    public int getSelectedCount() {
        return selectedFiles.size();
    }

    public List<UploadFile> getSelectedFiles() {
        synchronized (selectedFiles) {
            // Returns a snapshot copied under the lock; its order follows the hash set, not the
            // adapter's row order.
            List<UploadFile> files = new ArrayList<>(selectedFiles);
            return files;
        }
    }

    public void notifySelectionChanged() {
        // Without a listener, selection changes are silent.
        if (listener == null) {
            return;
        }
        if (isFull()) {
            listener.onSelectionFull();
        } else {
            listener.onSelectionNotFull();
        }
    }

    public interface SelectionListener {
        void onSelectionFull();

        void onSelectionNotFull();
    }
}
