/*
 * Header section of type 0, whose header row shows a title and whether any task in the section is
 * active. update and onItemsChanged recompute both values from the data source and the account.
 * onItemsChanged redraws the header row only when the item count, title or active flag has
 * changed, then hands the rows to SelectionState. equals and hashCode compare only title and
 * hasActiveTask.
 */
package app.transport.ui.select;

import android.text.TextUtils;

import com.qihoo.cloudisk.R;

import app.cloud.client.feature.account.AccountManager;
import app.cloud.transfer.TaskInfo;
import app.transport.ui.TransportListAdapter;

import java.util.List;

public class SafeBoxSelection extends SelectionState {
    public String title = "";
    public boolean hasActiveTask = true;

    public SafeBoxSelection(TransportListAdapter adapter) {
        super(0, adapter);
    }

    @Override
    public void update(List<TaskInfo> newItems) {
        title = computeTitle();
        hasActiveTask = hasActiveTask(newItems);
        super.update(newItems);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || SafeBoxSelection.class != o.getClass()) {
            return false;
        }

        SafeBoxSelection that = (SafeBoxSelection) o;

        if (hasActiveTask != that.hasActiveTask) {
            return false;
        }
        return title != null ? title.equals(that.title) : that.title == null;

    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (hasActiveTask ? 1 : 0);
        return result;
    }

    @Override
    public void onItemsChanged(int position, List<TaskInfo> newItems) {
        // Example: going from 3 to 4 items, or from no task with status 1 or 500 to one, redraws
        // the header at position. If the count, title and flag are all unchanged, that redraw is
        // skipped.
        final String newTitle = computeTitle();
        final boolean newActive = hasActiveTask(newItems);
        // 数量变化通知 Title
        if (items.size() != newItems.size() || !TextUtils.equals(title, newTitle) || hasActiveTask != newActive) {
            this.title = newTitle;
            hasActiveTask = newActive;
            adapter.notifyItemChanged(position);
        }

        super.onItemsChanged(position, newItems);
    }

    public final boolean hasActiveTask(List<TaskInfo> newItems) {
        if (newItems.isEmpty()) {
            return false;
        }
        for (TaskInfo item : newItems) {
            // A status of either 1 or 500 counts as active.
            if (item.status == 1 || item.status == 500) {
                return true;
            }
        }
        return false;
    }

    public final String computeTitle() {
        final int spaceType = adapter.getDataSource().getTaskCount();
        // Space type 4 uses a fixed string resource. Any other type uses the enterprise name,
        // falling back to an empty title when the lookup throws or returns null.
        if (spaceType == 4) {
            return adapter.getContext().getString(R.string.safe_box);
        }

        String title = null;
        try {
            title = AccountManager.getInstance().getAccountInfo().getEnterpriseName();
        } catch (Exception ignored) {
        }
        return title != null ? title : "";
    }
}
