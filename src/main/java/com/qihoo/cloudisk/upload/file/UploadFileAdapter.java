/*
 * Backs a recycler list of File rows with a selection set and keeps each row's checkbox in step
 * with that set. Every selection change ends in updateSelectionUi, which tells the
 * SelectionCallback whether to offer "deselect all" or "select all". A tap on a directory row goes
 * to the callback's openDirectory. A tap on any other row triggers that row's edit button. The set
 * is synchronized, and multi-step changes also lock on it.
 */
package com.qihoo.cloudisk.upload.file;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ItemTypes({
  @ItemType(layoutRes = R.layout.upload_item_file, holderClass = UploadFileHolder.class)
})
public class UploadFileAdapter extends BaseRecyclerAdapter<File> {
  // Single calls are atomic on their own, but clearing and refilling, and copying, hold this set's
  // lock explicitly.
  private final Set<File> selectedFiles = Collections.synchronizedSet(new HashSet<File>());
  private SelectionCallback callback;

  public UploadFileAdapter(Context context) {
    super(context);
  }

  // Selection is reset along with the items, so no file from the previous listing stays selected.
  public void replaceFiles(List<File> files) {
    synchronized (selectedFiles) {
      clearItems();
      addAll(files);
      selectedFiles.clear();
      notifyDataSetChanged();
    }
    updateSelectionUi();
  }

  public void setCallback(SelectionCallback callback) {
    this.callback = callback;
  }

  public void setSelected(File item, boolean isSelected) {
    if (isSelected) {
      selectedFiles.add(item);
    } else {
      selectedFiles.remove(item);
    }

    updateSelectionUi();
  }

  public boolean isSelected(File item) {
    return selectedFiles.contains(item);
  }

  public boolean isAllSelected() {
    // Uses >= rather than ==, so an empty list with no selection counts as all selected: 0 >= 0 is
    // true.
    return selectedFiles.size() >= getItemCount();
  }

  // Rebuilds the set from the current items under the lock, so a concurrent add cannot land
  // between the clear and the refill.
  public void selectAll() {
    synchronized (selectedFiles) {
      selectedFiles.clear();

      int count = getItemCount();
      for (int i = 0; i < count; i++) {
        File item = getItemData(i);
        selectedFiles.add(item);
      }
    }

    notifyDataSetChanged();
    updateSelectionUi();
  }

  public void clearSelection() {
    selectedFiles.clear();
    notifyDataSetChanged();
    updateSelectionUi();
  }

  public int getSelectedCount() {
    return selectedFiles.size();
  }

  public List<File> getSelectedFiles() {
    synchronized (selectedFiles) {
      // Copies under the lock because iterating a synchronized set is not atomic by itself.
      return new ArrayList<>(selectedFiles);
    }
  }

  public void updateSelectionUi() {
    if (callback == null) {
      return;
    }

    if (isAllSelected()) {
      callback.showDeselectAll();
    } else {
      callback.showSelectAll();
    }
  }

  public void openDirectory(String filePath) {
    if (callback != null) {
      callback.openDirectory(filePath);
    }
  }

  @Override protected void onBindItem(RecyclerViewHolder<?> holder, final File data, int position) {
    super.onBindItem(holder, data, position);
    if (holder instanceof UploadFileHolder) {
      final UploadFileHolder viewHolder = (UploadFileHolder) holder;

      // Detaches the recycled holder's old listener first; otherwise setChecked would fire it and
      // change the selection of the item this holder showed before.
      viewHolder.setOnCheckedChangeListener(null);
      viewHolder.setChecked(isSelected(data));

      viewHolder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          setSelected(data, isChecked);
        }
      });

      viewHolder.setOnItemClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (data.isDirectory()) {
            openDirectory(data.getAbsolutePath());
          } else {
            // Non-directory rows reuse the edit button's click handling instead of their own.
            viewHolder.mEditButton.performClick();
          }
        }
      });
    }
  }

  public static interface SelectionCallback {
    void openDirectory(String filePath);

    void showDeselectAll();

    void showSelectAll();
  }
}
