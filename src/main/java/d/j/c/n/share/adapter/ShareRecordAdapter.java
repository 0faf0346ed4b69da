/*
 * Shows the user's share links in a recycler list and lets rows be picked for a batch action. In
 * edit mode each row shows a checkbox; tapping it adds or removes that link in a map keyed by
 * adapter position, then notifies the optional listener. Callers read the picks through the count
 * and list getters and reset them with clearSelection.
 */
package d.j.c.n.share.adapter;

import androidx.collection.ArrayMap;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.thirdshare.adapter.ShareNormalHolder;

import app.cloud.share.model.ShareListResponse.ShareLink;
import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Map;

@ItemViews({ @ItemView(viewType = 0, layout = R.layout.file_share_record_item, holder = ShareNormalHolder.class), })
public class ShareRecordAdapter extends MultiTypeAdapter<ShareLink> {

    public boolean editMode;
    // Keys are the row positions captured when each row was bound, and a rebound row's checked
    // state is looked up by that position.
    public Map<Integer, ShareLink> selectedItems = new ArrayMap<Integer, ShareLink>();
    public OnSelectionChangeListener listener;

    public ShareRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindData(BaseViewHolder<?> viewHolder, final ShareLink item, final int position) {
        // Runs the base binding first, then adds the selection checkbox on top of it.
        super.onBindData(viewHolder, item, position);
        CheckBox cb = viewHolder.getView(R.id.cb_delete);
        cb.setVisibility(editMode ? View.VISIBLE : View.GONE);
        cb.setChecked(selectedItems.containsKey(position));
        cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing through the values view deletes the map entry that holds this link, so
                // a second tap unselects it whatever key it sits under.
                if (selectedItems.values().contains(item)) {
                    selectedItems.values().remove(item);
                }else {
                    selectedItems.put(position, item);
                }
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged();
    }

    public void setListener(OnSelectionChangeListener selectionListener) {
        listener = selectionListener;
    }

    public void toggleEditMode() {
        editMode = !editMode;
    }

    // Redraws only when something was selected, so visible checkboxes lose their checks; an empty
    // selection causes no redraw.
    public void clearSelection() {
        if (selectedItems.size() > 0) {
            selectedItems.clear();
            notifyDataSetChanged();
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public ArrayList<ShareLink> getSelectedItems() {
        return new ArrayList<ShareLink>(selectedItems.values());
    }

    public boolean isEditMode() {
        return editMode;
    }


}
