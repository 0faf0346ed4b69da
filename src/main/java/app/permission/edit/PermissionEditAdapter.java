/*
 * Builds the rows for editing access. Departments and then users are shown as manager rows of type
 * 0, followed by an optional "……" row of type 1 when the list is cut short. A single button row of
 * type 2 comes last, labelled add when there are no managers and edit otherwise. The button row's
 * holder reports clicks through notifyButtonClick to the ButtonListener.
 */
package app.permission.edit;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.permission.edit.PermissionEditButtonHolder;
import com.qihoo.cloudisk.permission.edit.PermissionEditHolder;
import com.qihoo.cloudisk.permission.edit.PermissionMoreHolder;

import app.department.model.PermissionInfo.AccessList;
import app.widget.list.ListAdapter2;
import app.widget.list.ListItem;
import app.widget.list.ListItems;

import java.util.ArrayList;
import java.util.List;

@ListItems({
        @ListItem(holder = PermissionEditHolder.class, layout = R.layout.permission_edit_item, viewType = 0),
        @ListItem(holder = PermissionMoreHolder.class, layout = R.layout.permission_edit_more, viewType = 1),
        @ListItem(holder = PermissionEditButtonHolder.class, layout = R.layout.permission_edit_button, viewType = 2)
})
public class PermissionEditAdapter extends ListAdapter2<Object> {

    public interface ButtonListener {
        void onAction();
    }

    public PermissionEditAdapter(Context context) {
        super(context);
    }

    public ButtonListener listener;

    public void notifyButtonClick() {
        if (listener != null) {
            listener.onAction();
        }
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public void setPermissions(AccessList access, int depth) {
        // Depth is clamped to at least 1, and two manager rows are allowed per depth level.
        depth = depth < 1 ? 1 : depth;
        int maxCount = depth * 2;

        clearItems();

        // A null access list leaves the adapter empty, with no button row.
        if (access != null) {
            List<Object> managers = new ArrayList<Object>();
            managers.addAll(access.departs);
            managers.addAll(access.users);

            // Over the cap, trailing entries are removed down to maxCount-1 so that the ellipsis
            // row keeps the total at maxCount. For example, depth 1 gives maxCount 2, and 5
            // managers are trimmed to 1 and followed by "……".
            if (managers.size() > maxCount) {
                while (managers.size() > (maxCount - 1)) {
                    managers.remove(maxCount - 1);
                }

                addItems(0, managers);
                addItem(1, "……");
            } else {
                addItems(0, managers);
            }

            // The list can only be empty here when both departs and users are empty.
            if (managers.isEmpty()) {
                addItem(2, "+ 添加");
            } else {
                addItem(2, "修改");
            }
        }

        notifyDataSetChanged();
    }
}
