/*
 * Flattens named groups of typed rows into one list for BaseRecyclerAdapter, adding decoration
 * rows between them. Rows are kept per group name, groups keep the order in which their names
 * first appeared, and each group has a footer flag. Every addGroup call runs rebuildItems, which
 * refills the base adapter's items and reports a full data change. Negative view types are
 * reserved for the three decoration rows registered in the constructor, so addGroup refuses them
 * for data rows.
 */
package com.qihoo.cloudisk.widget.recycler.group;

import android.content.Context;
import androidx.collection.ArrayMap;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.DefaultViewHolder;

import java.util.ArrayList;

public class GroupedAdapter extends BaseRecyclerAdapter<Object> {

    private ArrayMap<String, ArrayList<Item>> groupItems = new ArrayMap<>();

    private ArrayList<String> groupNames = new ArrayList<>();

    private ArrayMap<String, Boolean> groupFooterFlags = new ArrayMap<>();

    private boolean showLeadingDivider = true;
    private boolean showDividers = true;

    private ArrayList<Item<Object>> items2 = new ArrayList<>();

    public GroupedAdapter(Context context, int dividerLayoutId, int blockSplitLineLayoutId, int splitLineLayoutId) {
        super(context);
        // view types: -1 divider, -2 block split line, -3 split line
        registerViewType(-1, dividerLayoutId, DefaultViewHolder.class);
        registerViewType(-2, blockSplitLineLayoutId, DefaultViewHolder.class);
        registerViewType(-3, splitLineLayoutId, DefaultViewHolder.class);
    }

    public GroupedAdapter(Context context) {
        this(context, R.layout.group_list_divider_item, R.layout.group_list_blok_split_line, R.layout.group_list_split_line);
    }

    public void addItem(String header, int viewType, Object data) {
        addGroup(header, viewType, data, true);
    }

    public void addGroup(String header, int viewType, Object data, boolean showFooter) {
        // Only negative types are refused, so 0 is accepted as a data row type.
        if (viewType < 0) {
            throw new IllegalArgumentException("viewType must bigger than 0.");
        }
        ArrayList<Item> rowItems = groupItems.get(header);
        if (rowItems == null) {
            rowItems = new ArrayList<>();
            groupNames.add(header);
        }
        rowItems.add(new Item<>(viewType, data));
        groupItems.put(header, rowItems);
        // The footer flag of the latest call wins for the whole group, including rows added
        // earlier.
        groupFooterFlags.put(header, showFooter);

        rebuildItems();
    }

    public void rebuildItems() {
        items2.clear();
        for (int i=0; i<groupNames.size(); ++i) {
            String header = groupNames.get(i);
            // Example with defaults, group A with two rows and footer on, and group B with one row
            // and footer off: the list becomes -1, -2, A1, -3, A2, -2, -1, B1, -1.
            if (showDividers && (i != 0 || showLeadingDivider)) {
                items2.add(new Item<>(-1, null));
            }

            // The flag is never null here, because addGroup stores one every time it adds a group
            // name.
            boolean showFooter = groupFooterFlags.get(header);
            if (showFooter) {
                items2.add(new Item<>(-2, null));
            }
            ArrayList<Item> rowItems = groupItems.get(header);
            for (int j=0; j<rowItems.size(); ++j) {
                items2.add(rowItems.get(j));
                if (j != rowItems.size() - 1) {
                    items2.add(new Item<>(-3, null));
                }
            }
            if (showFooter) {
                items2.add(new Item<>(-2, null));
            }

            // The closing divider after the last group is added even when showDividers is false.
            if (i == groupNames.size() - 1) {
                items2.add(new Item<>(-1, null));
            }
        }

        clearItems();
        addAllItems(items2);
        notifyDataSetChanged();
    }

    /**
     * Clears only the group data; the rows on screen stay until rebuildItems runs.
     */
    public void clearGroups() {
        groupItems.clear();
        groupNames.clear();
        groupFooterFlags.clear();
    }

    /**
     * Like setShowDividers, this takes effect only at the next rebuildItems.
     */
    public void setShowLeadingDivider(boolean showLeadingDivider) {
        this.showLeadingDivider = showLeadingDivider;
    }

    public void setShowDividers(boolean showDividers) {
        this.showDividers = showDividers;
    }
}
