/*
 * Flattens named groups of typed items into one list of rows for a multi-type adapter, with
 * divider, split and line rows between them. Groups keep the order in which they were first added,
 * and each add rebuilds the whole flat list and notifies the adapter. The three separator rows
 * take the negative view types, so item types must be zero or more.
 */
package app.ui.group;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.recycler.DefaultViewHolder;

import app.common.recycler.MultiTypeAdapter;

import java.util.ArrayList;

public class GroupedListAdapter extends MultiTypeAdapter<Object> {
    private static final int DIVIDER_TYPE = -1;
    private static final int ITEM_GROUP_TYPE = -2;
    private static final int DIVIDER_LINE_TYPE = -3;

    public androidx.collection.ArrayMap<String, ArrayList<DataItem>> groupItems = new androidx.collection.ArrayMap<>();
    public ArrayList<String> groupTitles = new ArrayList<>();
    public androidx.collection.ArrayMap<String, Boolean> groupExpanded = new androidx.collection.ArrayMap<>();

    public ArrayList<DataItem< Object>> flatItems = new ArrayList<>();
    public boolean showFirstDivider = true;
    public boolean showDivider = true;
    public GroupedListAdapter(Context context) {
        this(context, R.layout.group_list_divider_item, R.layout.group_list_blok_split_line,
                R.layout.group_list_split_line);
    }

    public GroupedListAdapter(Context context, int dividerLayout,
                              int splitLayout, int lineLayout) {
        super(context);
        registerViewType(DIVIDER_TYPE, dividerLayout, DefaultViewHolder.class);
        registerViewType(ITEM_GROUP_TYPE, splitLayout, DefaultViewHolder.class);
        registerViewType(DIVIDER_LINE_TYPE, lineLayout, DefaultViewHolder.class);
    }

    public void addItem(String group, int type, Object item) {
        addGroupItem(group, type, item, true);
    }

    /**
     * Each call stores expanded for the whole group, so the flag from the latest call for that
     * group is the one used.
     */
    public void addGroupItem(String group, int type, Object item, boolean expanded) {
        if (type < 0) {
            throw new IllegalArgumentException("viewType must bigger than 0.");
        }

        ArrayList<DataItem> groupItemArray = groupItems.get(group);
        if (groupItemArray == null) {
            groupItemArray = new ArrayList<>();
            groupTitles.add(group);
        }
        groupItemArray.add(new DataItem<>(type, item));

        groupItems.put(group, groupItemArray);
        groupExpanded.put(group, expanded);

        rebuildItems();
    }

    /**
     * Only the source maps are cleared. flatItems and the rows on screen stay as they are until
     * rebuildItems runs.
     */
    public void clearAll() {
        groupItems.clear();
        groupTitles.clear();
        groupExpanded.clear();
    }

    public void rebuildItems() {
        flatItems.clear();
        for (int i = 0; i < groupTitles.size(); i++) {
            String group = groupTitles.get(i);

            // Example with dividers on, group A holding two items and group B one, both expanded:
            // divider, split, a1, line, a2, split, divider, split, b1, split, divider. With
            // showFirstDivider false, the leading divider is dropped.
            if (showDivider && (i != 0 || showFirstDivider)) {
                flatItems.add(new DataItem<>(DIVIDER_TYPE, null));
            }
            boolean expanded = groupExpanded.get(group);
            if (expanded) {
                flatItems.add(new DataItem<>(ITEM_GROUP_TYPE, null));
            }

            ArrayList<DataItem> items = groupItems.get(group);
            // Line rows go only between items, never after the last one.
            for (int j = 0; j < items.size(); j++) {
                flatItems.add(items.get(j));
                if (j != items.size() - 1) {
                    flatItems.add(new DataItem<>(DIVIDER_LINE_TYPE, null));
                }
            }

            if (expanded) {
                flatItems.add(new DataItem<>(ITEM_GROUP_TYPE, null));
            }

            // The closing divider after the last group is added even when showDivider is false.
            if (i == groupTitles.size() - 1) {
                flatItems.add(new DataItem<>(DIVIDER_TYPE, null));
            }
        }

        clearItems();
        addItemList(flatItems);
        notifyDataSetChanged();
    }

    /**
     * The change shows on the next rebuildItems, which this setter does not call.
     */
    public void setShowDivider(boolean show) {
        this.showDivider = show;
    }

    public void setShowFirstDivider(boolean show) {
        this.showFirstDivider = show;
    }
}
