/*
 * Tells DiffUtil how two lists of BaseItem differ so a RecyclerView can update only changed rows.
 * Identity comes from each item's equals. Content equality compares time, terminal and action for
 * every pair, then adds type-specific fields when both items share a subtype. Both lists are read
 * by index, so they must stay unchanged while DiffUtil runs.
 */
package app.recent.ui;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.pdf.ui.model.BaseItem;
import app.pdf.ui.model.GroupItem;
import app.pdf.ui.model.NodeItem;
import app.pdf.ui.model.TimeHeaderItem;

import java.util.List;

public class FileDiffCallback extends DiffUtil.Callback {

    /**
     * Both lists are public and stored as given; DiffUtil reads them through the positions it
     * passes to the callbacks below.
     */
    public List<BaseItem> oldList;
    public List<BaseItem> newList;

    public FileDiffCallback(List<BaseItem> oldList, List<BaseItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

        // DiffUtil calls areContentsTheSame only for pairs this returns true for, so each
        // subtype's equals decides which rows can be updated in place.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        BaseItem oldItem = oldList.get(oldItemPosition);
        BaseItem newItem = newList.get(newItemPosition);
        // Starts true and is AND-ed with each check, so any single mismatch makes the pair differ.
        boolean result = true;

        final long oldItemTime = oldItem.getTime();
        final long newItemTime = newItem.getTime();
        result &= (oldItemTime == newItemTime);

        final String oldItemTerminal = oldItem.getTerminal();
        final String newItemTerminal = newItem.getTerminal();
        result &= TextUtils.equals(oldItemTerminal, newItemTerminal);

        final String oldItemAction = oldItem.getAction();
        final String newItemAction = newItem.getAction();
        result &= TextUtils.equals(oldItemAction, newItemAction);

        // Subtype fields are compared only when both items share that subtype; for a mixed pair
        // only the three common fields count.
        if (oldItem instanceof GroupItem && newItem instanceof GroupItem) {
            final int oldItemCount = ((GroupItem) oldItem).getCount();
            final int newItemCount = ((GroupItem) newItem).getCount();
            result &= (oldItemCount == newItemCount);
        } else if (oldItem instanceof NodeItem && newItem instanceof NodeItem) {
            final NodeModel oldItemNode = ((NodeItem) oldItem).getNode();
            final NodeModel newItemNode = ((NodeItem) newItem).getNode();
            // File items also differ when either path or hash changes, even with equal time,
            // terminal and action.
            result &= TextUtils.equals(oldItemNode.filePath, newItemNode.filePath);
            result &= TextUtils.equals(oldItemNode.fileHash, newItemNode.fileHash);
        } else if (oldItem instanceof TimeHeaderItem && newItem instanceof TimeHeaderItem) {
            // The plain assignment below drops the time, terminal and action results gathered
            // above for two headers.
            final long oldItemTimestamp = ((TimeHeaderItem) oldItem).getTimestamp();
            final long newItemTimestamp = ((TimeHeaderItem) newItem).getTimestamp();
            // header items are compared by their timestamp only
            result = (oldItemTimestamp == newItemTimestamp);
        }

        return result;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }
}
