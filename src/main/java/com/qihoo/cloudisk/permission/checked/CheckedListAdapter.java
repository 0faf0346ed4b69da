/*
 * Shows a flat list of structure items in one row layout, and reports through a caller-supplied
 * callback which permission type applies and when the user wants to go to an item's parent.
 * Holders call into the adapter, which forwards to the callback. hasConflict checks the loaded
 * items against that type.
 */
package com.qihoo.cloudisk.permission.checked;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.net.model.permission.EnterpriseStructureModel;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;

import java.util.List;

@ItemTypes({
        @ItemType(
                index = 0,
                layoutRes = R.layout.permission_checked_list_item,
                holderClass = CheckedListHolder.class
        )
})
public class CheckedListAdapter extends BaseRecyclerAdapter<EnterpriseStructureModel.StructureItem> {

    private CheckedListCallback callback;

    public CheckedListAdapter(Context context) {
        super(context);
    }

    // Replaces the contents. Null or empty data leaves the list empty but still triggers a
    // refresh.
    public void setItems(List<EnterpriseStructureModel.StructureItem> data) {
        clearItems();
        if (null != data && data.size() > 0) {
            addAllWithType(0, data);
        }
        notifyDataChanged();
    }

    public void setCallback(CheckedListCallback callback) {
        this.callback = callback;
    }

    public void jumpToParent(EnterpriseStructureModel.StructureItem item) {
        if (null != callback) {
            callback.onJumpToParent(item);
        }
    }

    public int getPermissionType() {

        if (null != callback) {
            return callback.getPermissionType();
        }

        // Fallback used when no callback is set, so hasConflict still works without one.
        return 2;
    }

    public boolean hasConflict() {

        int permissionType = getPermissionType();

        // Stops at the first item that conflicts under the current type, so an empty list yields
        // false.
        for (EnterpriseStructureModel.StructureItem item : getData2()) {
            if (item.isConflicting(permissionType)) {
                return true;
            }
        }

        return false;
    }

    public interface CheckedListCallback {

        void onJumpToParent(EnterpriseStructureModel.StructureItem item);

        int getPermissionType();
    }
}
