/*
 * Lays out a grid in which each section is one full-width header row followed by that section's
 * items, and maps between flat adapter positions and section/item pairs. rebuildPositions records
 * each header's position from the subclass counts. getItemCount, the span lookup and binding all
 * read those cached positions, so rebuildPositions must run again after the data changes and
 * before the list is notified.
 */
package app.ui.calendar;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.Preconditions;

import java.util.TreeSet;

/**
 * As the naming of this class, it is sectioned(e.g.'[section][item] vs [item][index])'
 * and using grid layout.
 */
public abstract class SectionedGridAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private static final int TYPE_HEADER = -100;
    public int totalCount;
    // e.g. [0:0][1:6][2:12] ...
    public SparseIntArray sectionStartPositions = new SparseIntArray();
    public TreeSet<Integer> headerPositions = new TreeSet<>();

    /**
     * The span lookup and rebuildPositions run here, before any subclass constructor body.
     * createSpanSizeLookup, getSectionCount and getSectionItemCount therefore must not rely on
     * fields that body sets.
     */
    public SectionedGridAdapter(GridLayoutManager layoutManager) {
        final GridLayoutManager.SpanSizeLookup spanSizeLookup = createSpanSizeLookup(layoutManager);
        layoutManager.setSpanSizeLookup(spanSizeLookup != null ? spanSizeLookup : new GridLayoutManager.SpanSizeLookup() {
            public int spanCount = layoutManager.getSpanCount();

            @Override
            public int getSpanIndex(int position, int spanCount) {
                if (isHeaderPosition(position)) {
                    return 0;
                }
                // Using the item index within its section, not the flat position, makes each
                // section start on a new row after its header.
                return getItemIndexInSection(position) % spanCount;
            }

            @Override
            public int getSpanSize(int position) {
                return isHeaderPosition(position) ? spanCount : 1;
            }
        });
        rebuildPositions();
    }

    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup(GridLayoutManager layoutManager) {
        return null;
    }

    public int getPosition(int section, int item) {
        // Adding 1 skips the header. With sections of 3 and 2 items, section 1 starts at 4, so its
        // item 1 is at position 6.
        return sectionStartPositions.get(section) + item + 1;
    }

    public int getSectionIndex(int position) {
        if (headerPositions.isEmpty()) {
            return 0;
        }
        // floor finds the nearest header at or before the position, and indexOfValue turns that
        // header position back into its section. Position 5 gives header 4, so section 1.
        return sectionStartPositions.indexOfValue(headerPositions.floor(position));
    }

    public int getItemIndexInSection(int position) {
        if (headerPositions.isEmpty()) {
            return 0;
        }
        // Position 5 minus header 4 minus 1 gives item 0 of its section.
        return position - headerPositions.floor(position) - 1;
    }

    public boolean isHeaderPosition(int position) {
        return sectionStartPositions.indexOfValue(position) >= 0;
    }

    public void notifySectionChanged(int section) {
        Preconditions.checkIndex(section, sectionStartPositions.size());
        final int start = sectionStartPositions.get(section);
        // range runs from the section header up to the next header or the end
        notifyItemRangeChanged(start, (section == sectionStartPositions.size() - 1 ? getItemCount() : sectionStartPositions.get(section + 1)) - start);
    }

    public void notifySectionHeaderChanged(int section) {
        Preconditions.checkIndex(section, sectionStartPositions.size());
        notifyItemChanged(sectionStartPositions.get(section));
    }

    public void rebuildPositions() {
        sectionStartPositions.clear();
        headerPositions.clear();
        int sectionCount = getSectionCount();
        int currentPos = 0;
        for (int i = 0; i < sectionCount; i++) {
            int size = getSectionItemCount(i);
            // Each header sits after all earlier items plus one slot per earlier header. Sizes 3
            // and 2 put the headers at 0 and 4 and make totalCount 7.
            headerPositions.add(currentPos + i);
            sectionStartPositions.put(i, currentPos + i);
            currentPos += size;
        }
        this.totalCount = currentPos + sectionCount;
    }

    @Override
    public int getItemCount() {
        return this.totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_HEADER : 0;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        if (isHeaderPosition(position)) {
            this.bindHeader(holder, this.sectionStartPositions.indexOfValue(position));
        } else {
            this.bindItem(holder, this.getSectionIndex(position), this.getItemIndexInSection(position));
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows are inserted or removed above it.
        return position;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return createHeaderViewHolder(parent);
        } else {
            return createItemViewHolder(parent);
        }
    }

    public abstract T createHeaderViewHolder(ViewGroup parent);

    public abstract T createItemViewHolder(ViewGroup parent);

    public abstract void bindHeader(T holder, int section);

    public abstract void bindItem(T holder, int section, int offset);

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);
}
