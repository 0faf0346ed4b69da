/*
 * Base adapter for a sectioned grid in which each section is a header row followed by its items,
 * all in one flat position space. rebuildSections asks the subclass for section and item counts
 * and stores each header's adapter position twice: by section index in a SparseIntArray, and in a
 * sorted TreeSet used for floor lookups. The item count, header tests and the mapping from
 * position to section and item all read these tables, so rebuildSections must run after the
 * subclass's counts change. The constructor installs a SpanSizeLookup that makes headers fill a
 * whole row, unless createSpanSizeLookup returns one.
 */
package com.qihoo.cloudisk.widget.section;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import app.common.util.Preconditions;

import java.util.TreeSet;

public abstract class SectionAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {


    private SparseIntArray sectionStartPositions = new SparseIntArray();
    private TreeSet<Integer> sectionHeaderPositions = new TreeSet<>();
    private int itemCount;

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    public abstract T onCreateHeaderViewHolder(ViewGroup parent);

    public abstract void onBindHeaderViewHolder(T holder, int section);

    public abstract T onCreateItemViewHolder(ViewGroup parent);

    public abstract void onBindItemViewHolder(T holder, int section, int itemOffset);

    /**
     * Called from the superclass constructor, before subclass fields are set, so an override must
     * not depend on them.
     */
    protected GridLayoutManager.SpanSizeLookup createSpanSizeLookup(GridLayoutManager layoutManager) {
        return null;
    }

    @SuppressWarnings("all")
    public SectionAdapter(GridLayoutManager layoutManager) {
        GridLayoutManager.SpanSizeLookup spanSizeLookup = createSpanSizeLookup(layoutManager);

        layoutManager.setSpanSizeLookup(
                spanSizeLookup == null ? new GridLayoutManager.SpanSizeLookup() {
                    int spanCount = layoutManager.getSpanCount();    // read once, when the lookup is created

                    @Override
                    public int getSpanSize(int position) {
                        // A header takes every span, so it fills its own row and the next
                        // section's items start in column 0.
                        return isSectionHeader(position) ? spanCount : 1;
                    }

                    @Override
                    public int getSpanIndex(int position, int spanCount) {
                        if (isSectionHeader(position)) {
                            return 0;
                        } else {
                            // Columns restart at each header: with 3 spans, item index 4 in its
                            // section lands in column 1.
                            return getItemIndexInSection(position) % spanCount;
                        }
                    }
                } : spanSizeLookup);

        // This calls the abstract count methods during construction, so they must work before
        // subclass fields are set.
        rebuildSections();
    }

    public void rebuildSections() {
        sectionStartPositions.clear();
        sectionHeaderPositions.clear();
        int pos = 0;
        int sectionCount = getSectionCount();
        // Example with item counts 2 and 3: section 0 has its header at 0 and items at 1 to 2,
        // section 1 has its header at 3 and items at 4 to 6, and itemCount is 7.
        for (int section = 0; section < sectionCount; ++section) {
            int itemCountInSection = getSectionItemCount(section);
            sectionHeaderPositions.add(pos + section);
            sectionStartPositions.put(section, pos + section);
            pos += itemCountInSection;
        }
        itemCount = sectionCount + pos;
    }

    public int getItemIndexInSection(int adapterPosition) {
        if (sectionHeaderPositions.isEmpty()) {
            return 0;
        }
        // floor finds the nearest header at or before the position: position 5 gives header 3, so
        // item index 1; a header position gives -1.
        Integer header = sectionHeaderPositions.floor(adapterPosition);
        return adapterPosition - header - 1;
    }

    public int getItemPosition(int section, int index) {
        // Inverse of getItemIndexInSection: section 1, index 2 gives 3 + 2 + 1 = 6.
        return sectionStartPositions.get(section) + index + 1;
    }

    public int getSectionIndex(int adapterPosition) {
        if (sectionHeaderPositions.isEmpty()) {
            return 0;
        }
        Integer header = sectionHeaderPositions.floor(adapterPosition);
        // The keys are the sections 0 to n-1 in order, so the index of the header value is the
        // section number; position 5 maps to header 3 and so to section 1.
        return sectionStartPositions.indexOfValue(header);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public boolean isSectionHeader(int adapterPosition) {
        // A linear scan over the header values, done for every bind and every span lookup.
        return sectionStartPositions.indexOfValue(adapterPosition) >= 0;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -100) {
            return onCreateHeaderViewHolder(parent);
        } else {
            return onCreateItemViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        if (isSectionHeader(position)) {
            onBindHeaderViewHolder(holder, sectionStartPositions.indexOfValue(position));
        } else {
            onBindItemViewHolder(holder, getSectionIndex(position), getItemIndexInSection(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return -100;
        } else {
            return 0;
        }
    }

    /**
     * See {@link #notifyItemRangeChanged(int, int)}.
     */
    public void notifySectionChanged(int section) {
        Preconditions.checkElementIndex(section, sectionStartPositions.size());
        int start = sectionStartPositions.get(section);
        int count;
        // The range covers the header and its items: section 0 above gives start 0, count 3, and
        // the last section gives 7 - 3 = 4.
        if (section == sectionStartPositions.size() - 1) {
            count = getItemCount() - start;
        } else {
            count = sectionStartPositions.get(section + 1) - start;
        }
        notifyItemRangeChanged(start, count);
    }

    /**
     * See {@link #notifyItemChanged(int)}.
     */
    public void removeSection(int section) {
        Preconditions.checkElementIndex(section, sectionStartPositions.size());
        // Only the section's header row is reported as changed; the position tables stay as they
        // are until rebuildSections runs.
        int start = sectionStartPositions.get(section);
        notifyItemChanged(start);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes whenever rows above it are added or
        // removed.
        return position;
    }
}
