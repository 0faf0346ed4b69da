/*
 * Backs a transfer list with two sections, unfinished and finished tasks, each kept by its own
 * selection delegate that holds that section's items and checks. setJobs splits incoming tasks by
 * status. It then either rebuilds both sections or lets the delegates update in place at their
 * section offsets. Check changes go through checkJob and unckeckJob, which update the delegates,
 * redraw the section's start row and report the all-checked state to the Callback. getCheckedCount
 * counts checks and getSelectedCount counts items, both across the two sections.
 */
package app.transport.ui;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.transport.holder.FinishedItemHolder;
import com.qihoo.cloudisk.function.transport.holder.FinishedTitleHolder;
import com.qihoo.cloudisk.function.transport.holder.UnfinishedItemHolder;
import com.qihoo.cloudisk.function.transport.holder.UnfinishedTitleHolder;

import app.cloud.transfer.TaskInfo;
import app.transport.ui.select.SafeBoxSelection;
import app.transport.ui.select.UploadSelection;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View types 0 and 2 are section titles, and 1 and 3 are task rows; getViewType returns 3 for
 * status 10000 and 1 for any other status.
 */
@ItemViews(value = {
        @ItemView(layout = R.layout.transport_list_title_unfinished, holder = UnfinishedTitleHolder.class, viewType = 0),
        @ItemView(layout = R.layout.transport_list_item_unfinished, holder = UnfinishedItemHolder.class, viewType = 1),
        @ItemView(layout = R.layout.transport_list_title_finished, holder = FinishedTitleHolder.class, viewType = 2),
        @ItemView(layout = R.layout.transport_list_item_finished, holder = FinishedItemHolder.class, viewType = 3)
})
public class TransportListAdapter extends MultiTypeAdapter implements JobSelectionHost {
    public final SafeBoxSelection unfinishedDelegate = new SafeBoxSelection(this);
    public final UploadSelection finishedDelegate = new UploadSelection(this);
    // Maps a task id to its position; putJobPosition fills it from any thread, and it is cleared
    // whenever the lists are rebuilt.
    public final Map<Long, Integer> jobPositions = Collections.synchronizedMap(new HashMap<Long, Integer>());
    public final TransportDataSource dataSource;
    // Changed through setEditMode, which also clears every check.
    public boolean editMode = false;
    public Callback callback;

    // Both delegates get the space type as their mode.
    public TransportListAdapter(Context context, int spaceType, TransportDataSource dataSource) {
        super(context);
        this.unfinishedDelegate.mode = spaceType;
        this.finishedDelegate.mode = spaceType;
        this.dataSource = dataSource;
    }

    public static int getViewType(TaskInfo item) {
        return item.status == 10000 ? 3 : 1;
    }

    public void reset() {
        unfinishedDelegate.refresh();
        finishedDelegate.refresh();
        notifyDataSetChanged();
        notifyCallback();
    }

    public final void dispatchJob(TaskInfo job) {
        // Selects the job in the delegate for its status and deselects it in the other section's
        // delegate.
        if (job.status == 10000) {
            unfinishedDelegate.deselect(job);
            finishedDelegate.select(job);
        } else {
            unfinishedDelegate.select(job);
            finishedDelegate.deselect(job);
        }
    }

    public int getCheckedCount() {
        return unfinishedDelegate.getSelectedCount() + finishedDelegate.getSelectedCount();
    }

    public List<Long> getCheckedJobIds() {
        List<Long> ids = new ArrayList<>();
        ids.addAll(unfinishedDelegate.getSelectedIds());
        ids.addAll(finishedDelegate.getSelectedIds());
        return ids;
    }

    public final int getUnfinishedStart() {
        return 0;
    }

    // Start of the finished section. Four unfinished items give 5 with autoSelect on and 1 with it
    // off; no unfinished items give 0.
    public final int getFinishedStart() {
        int size = unfinishedDelegate.getItemCount();
        int offset = 1;
        if (size > 0) {
            if (unfinishedDelegate.autoSelect) {
                offset = unfinishedDelegate.getItemCount() + 1;
            }
        } else {
            offset = 0;
        }
        return offset;
    }

    // Counts items, not checks; the fragment uses it to decide whether edit mode may open.
    public int getSelectedCount() {
        return unfinishedDelegate.getItemCount() + finishedDelegate.getItemCount();
    }

    public TransportDataSource getDataSource() {
        return dataSource;
    }

    public boolean isAllChecked() {
        return unfinishedDelegate.isAllSelected() && finishedDelegate.isAllSelected();
    }

    @Override
    public void checkJob(TaskInfo job) {
        dispatchJob(job);
        // After the check, a section that is now fully checked has its start row redrawn.
        if (job.status == 10000) {
            if (finishedDelegate.isAllSelected()) {
                refreshFinishedPart();
            }
        } else if (unfinishedDelegate.isAllSelected()) {
            refreshUnfinishedPart();
        }
        notifyCallback();
    }

    public boolean isOutOfRange(int pos) {
        int size = unfinishedDelegate.getItemCount();
        // With 3 unfinished and 2 finished items, base is 4, so positions 6 and above are out of
        // range.
        int base = size > 0 ? size + 1 : size;
        size = finishedDelegate.getItemCount();
        return pos >= base + size;
    }

    public boolean isFinishedSection(int pos) {
        // Compares with the unfinished item count alone; for example, 3 unfinished items put
        // position 3 and above in the finished section.
        return pos >= unfinishedDelegate.getItemCount();
    }

    public void notifyCallback() {
        // Without a callback nothing is reported; otherwise exactly one of the two methods fires
        // on each call.
        if (null == callback) {
            return;
        }
        if (isAllChecked()) {
            callback.onAllChecked();
        } else {
            callback.onNotAllChecked();
        }
    }

    public final void resetLists(List<TaskInfo> unfinishedList, List<TaskInfo> finishedList) {
        // Full rebuild: base items are cleared, both delegates are reloaded and recorded positions
        // are dropped before a single notifyDataSetChanged.
        clearItems();
        unfinishedDelegate.update(unfinishedList);
        finishedDelegate.update(finishedList);
        jobPositions.clear();
        notifyDataSetChanged();
    }

    // Synchronized so that concurrent batches do not interleave their splits. Status 10000 goes to
    // finished, and status 4444 goes after the other unfinished tasks. For example, A(1), B(4444),
    // C(10000) and D(2) give unfinished A, D, B and finished C.
    public synchronized void setJobs(List<TaskInfo> values) {
        List<TaskInfo> fitems = new ArrayList<>();
        List<TaskInfo> ufitems = new ArrayList<>();
        List<TaskInfo> downlist = new ArrayList<>();
        for (TaskInfo value : values) {
            if (value.status == 10000) {
                fitems.add(value);
            } else if (value.status == 4444) {
                downlist.add(value);
            } else {
                ufitems.add(value);
            }
        }
        ufitems.addAll(downlist);
        // A change reported by either delegate triggers a full rebuild; otherwise the delegates
        // update their rows in place.
        boolean changed = unfinishedDelegate.hasChanged(ufitems) || finishedDelegate.hasChanged(fitems);
        if (changed) {
            resetLists(ufitems, fitems);
        } else {
            layoutJobs(ufitems, fitems);
        }
        notifyCallback();
    }

    public final void layoutJobs(List<TaskInfo> ufitems, List<TaskInfo> fitems) {
        unfinishedDelegate.onItemsChanged(getUnfinishedStart(), ufitems);
        finishedDelegate.onItemsChanged(getFinishedStart(), fitems);
    }

    public final void refreshFinishedPart() {
        notifyItemChanged(getFinishedStart());
    }

    public final void refreshUnfinishedPart() {
        notifyItemChanged(getUnfinishedStart());
    }

    public final void removeJob(TaskInfo job) {
        unfinishedDelegate.deselect(job);
        finishedDelegate.deselect(job);
    }

    public void refreshAll() {
        // Clears checks in both sections and redraws every row, so entering or leaving edit mode
        // always starts with nothing checked.
        unfinishedDelegate.clearSelection();
        finishedDelegate.clearSelection();
        notifyDataSetChanged();
        notifyCallback();

    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        refreshAll();
    }

    @Override
    public boolean isJobChecked(TaskInfo job) {
        return unfinishedDelegate.isSelected(job) || finishedDelegate.isSelected(job);
    }

    @Override
    public void unckeckJob(TaskInfo job) {
        // Deselects in both delegates whatever the status; only the row that is redrawn depends on
        // status.
        removeJob(job);
        if (job.status == 10000) {
            refreshFinishedPart();
        } else {
            refreshUnfinishedPart();
        }
        notifyCallback();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void putJobPosition(long id, int position) {
        jobPositions.put(id, position);
    }

    public interface Callback {

        void onAllChecked();

        void onNotAllChecked();

    }
}
