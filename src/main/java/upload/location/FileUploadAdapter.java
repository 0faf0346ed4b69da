/*
 * Lists local files for upload and tracks which ones the user has checked. `onBindData` wires each
 * row's checkbox to `setFileSelected` and each row tap to either opening a folder or the holder's
 * edit button. Every change to the selection ends in `notifySelectionChanged`, which tells the one
 * `SelectionListener` whether all rows or only some are checked. The selection set lives beside
 * the item list, and `setSelectedFiles` replaces both together.
 */
package upload.location;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.upload.file.UploadFileHolder;

import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ItemViews(@ItemView(holder = UploadFileHolder.class, layout = R.layout.upload_item_file))
public class FileUploadAdapter extends MultiTypeAdapter<File> {

    public SelectionListener selectionListener;
    /**
     * The synchronized wrapper guards single calls only. Multi-step work such as clear-then-fill
     * or copying is wrapped in `synchronized (selectedFiles)` so other threads never see a
     * half-built set.
     */
    public final Set<File> selectedFiles = Collections.synchronizedSet(new HashSet<File>());

    public FileUploadAdapter(Context context) {
        super(context);
    }

    /**
     * Rebuilds the set from every item at index 0 up to `getItemCount()`. The rows are rebound and
     * the listener is notified after the lock is released.
     */
    public void selectAllItems() {
        synchronized (selectedFiles) {
            selectedFiles.clear();
            for (int index = 0, size = getItemCount(); index < size; index++) {
                selectedFiles.add(getData(index));
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public int getSelectedCount() {
        return selectedFiles.size();
    }

    public List<File> getSelectedFiles() {
        synchronized (selectedFiles) {
            // Copying while holding the lock keeps iteration over the synchronized set from racing
            // with writers.
            return new ArrayList<>(selectedFiles);
        }
    }

    public boolean isSelected(File file) {
        return selectedFiles.contains(file);
    }

    /**
     * Compares sizes only, so an empty list with nothing selected counts as all selected. For
     * example, 0 >= 0 reports `onAllSelected`.
     */
    public boolean isAllSelected() {
        return selectedFiles.size() >= getItemCount();
    }

    /**
     * With no listener registered, selection changes are silently dropped.
     */
    public void notifySelectionChanged() {
        if (selectionListener == null) return;
        if (isAllSelected()) {
            selectionListener.onAllSelected();
        } else {
            selectionListener.onPartialSelection();
        }
    }

    public void openDirectory(String path) {
        if (selectionListener != null) {
            selectionListener.onPathSelected(path);
        }
    }

    /**
     * Rows are recycled, so the old checkbox listener is removed before `setChecked` restores this
     * file's state. Without that step, the restore would fire the previous file's listener and
     * change the wrong entry in the selection.
     */
    @Override
    public void onBindData(BaseViewHolder<?> holder, final File file, int position) {
        super.onBindData(holder, file, position);
        if (holder instanceof UploadFileHolder) {
            final UploadFileHolder hold = (UploadFileHolder)holder;
            hold.setOnCheckedChangeListener(null);
            hold.setChecked(isSelected(file));
            hold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FileUploadAdapter.this.setFileSelected(file, isChecked);
                }
            });
            // A directory row navigates through `openDirectory`. Any other row forwards the tap to
            // the holder's `mEditButton`.
            hold.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (file.isDirectory()) {
                        FileUploadAdapter.this.openDirectory(file.getAbsolutePath());
                        return;
                    }
                    hold.mEditButton.performClick();
                }
            });
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Unlike the bulk methods, this does not rebind the rows, because the calling checkbox already
     * shows the new state.
     */
    public void setFileSelected(File file, boolean isSelected) {
        if (isSelected) {
            selectedFiles.add(file);
        } else {
            selectedFiles.remove(file);
        }
        notifySelectionChanged();
    }

    /**
     * Replaces the adapter's items with `files` and empties the selection, so the listener then
     * hears about a partial selection unless `files` is empty.
     */
    public void setSelectedFiles(List<File> files) {
        synchronized (selectedFiles) {
            clearItems();
            addAllItems(files);
            selectedFiles.clear();
            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }

    public void clearSelection() {
        selectedFiles.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * `onPathSelected` is reached through `openDirectory`. The other two callbacks are reached
     * through `notifySelectionChanged`.
     */
    public interface SelectionListener {

        void onPathSelected(String path);

        void onAllSelected();

        void onPartialSelection();
    }
}
