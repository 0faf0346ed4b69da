/*
 * Sectioned grid adapter for a date-grouped photo timeline. Each section is one CalendarDay key of
 * the DateSortedMap, shown as a header row followed by that day's nodes as Glide thumbnails. The
 * span lookup gives a one-item day a full-width cell and a two-item day two half-width cells;
 * larger days get three cells per row, and the thumbnail size follows the cell width. In edit
 * mode, checkboxes appear, and clicks on headers or items update the SelectionStore, notify the
 * selection listener and rebind all rows. Outside edit mode, an item click goes to the item click
 * listener.
 */
package app.file.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.image.ImageNode;
import app.ui.calendar.CalendarDay;
import app.ui.calendar.DateSortedMap;
import app.ui.calendar.SectionedGridAdapter;

import com.qihoo.cloudisk.R;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Map;

public class TimelineAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> {

    /**
     * Holds the selection, keyed by day, node and the node's index in that day's list. It is
     * exposed through getSelectionManager.
     */
    private final SelectionStore selectionManager = new SelectionStore();
    private DateSortedMap<NodeModel> groups;
    private OnSelectionChangeListener selectionListener;
    private OnItemClickListener itemClickListener;
    /**
     * Reused by each header bind to build the labels without allocating a new builder. It must be
     * emptied before each use, or the text accumulates.
     */
    private StringBuilder textBuilder = new StringBuilder();
    private boolean editMode;

    public TimelineAdapter(GridLayoutManager manager, DateSortedMap<NodeModel> groups) {
        super(manager);
        this.groups = groups;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timeline_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timeline_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Cancels any pending load and releases the image, so a late result cannot land in this
        // holder after it is reused for another node.
        if (holder instanceof ImageViewHolder)
            Glide.with(((ImageViewHolder) holder).image).clear(((ImageViewHolder) holder).image);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, final int section) {
        final HeaderViewHolder titleHolder = (HeaderViewHolder) holder;
        final TextView titleText = titleHolder.titleText;
        final TextView countText = titleHolder.countText;
        final CheckBox checkBox = titleHolder.checkBox;
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        final CalendarDay key = getGroupKey(section);

        textBuilder.setLength(0);
        titleText.setText(textBuilder.append(key.getDisplayText()).toString());

        textBuilder.setLength(0);
        // The count label is key.type followed by a fixed suffix.
        countText.setText(textBuilder.append(key.type).append("张").toString());

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the header selects every node of the day by its index. Unchecking drops
                // the whole day through clearKey.
                if (checkBox.isChecked()) {
                    List<NodeModel> items = groups.get(key);
                    for (int i = 0; i < items.size(); i++) {
                        selectionManager.addSelection(key, items.get(i), i);
                    }
                } else
                    selectionManager.clearKey(key);
                selectionListener.onSelectionChanged();
                // Full rebind, so every item checkbox in the section shows the new store state.
                notifyDataSetChanged();
            }
        });

        // setChecked does not fire an OnClickListener, so this line only shows state. The header
        // is checked only when the day's selection count equals its size, for example 5 of 5.
        checkBox.setChecked(selectionManager.countSelections(key) == groups.get(key).size());
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int section, final int index) {
        Context context = holder.itemView.getContext();

        ImageViewHolder vh = (ImageViewHolder) holder;
        final ImageView imageView = vh.image;
        final CheckBox checkBox = vh.checkBox;
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);

        final CalendarDay key = getGroupKey(section);
        final NodeModel node = groups.get(key).get(index);
        // Check state comes from the store rather than the recycled view, because holders are
        // reused across nodes.
        checkBox.setChecked(selectionManager.isSelected(key, node, index));

        // Listeners are reassigned on every bind, since a recycled holder may last have been bound
        // in the other mode.
        if (editMode) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click lands on the row, so the checkbox is toggled by hand. Its new
                    // state then decides between adding and removing the selection.
                    checkBox.toggle();
                    if (checkBox.isChecked())
                        selectionManager.addSelection(key, node, index);
                    else
                        selectionManager.removeSelectionFor(key, node, index);
                    selectionListener.onSelectionChanged();
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(imageView, node, section, index);
                }
            });
        }

        if (node instanceof PlaceholderNode) {
            // Placeholder nodes get a fixed light gray background. Loading into the view through
            // Glide still replaces any request left on it from an earlier node.
            imageView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            RequestBuilder<Drawable> request = Glide.with(context).load("");
            request.centerCrop();
            request.into(imageView);
        } else {
            String size;
            // Example: a day with two items, at positions 5 and 6, between headers at 4 and 7.
            // Position 5 matches headers at p-1 and p+2, so it gets the large size.
            int position = getPosition(section, index);
            // Items that fill a wider cell next to a header get the larger thumbnail
            if ((isHeaderPosition(position - 1) && isHeaderPosition(position + 1)) ||
                    (isHeaderPosition(position - 1) && isHeaderPosition(position + 2)) ||
                    (isHeaderPosition(position - 2) && isHeaderPosition(position + 1)))
                size = "1280_1280";
            else
                size = "160_160";
            RequestBuilder<Drawable> request1 = Glide.with(context).load(new ImageNode(node, size, 1));
            request1.centerCrop();
            request1.dontAnimate();

            // DATA caches the fetched source data rather than the center-cropped result.
            request1.diskCacheStrategy(DiskCacheStrategy.DATA);

            request1.into(imageView);
        }
    }


    @Override
    public int getSectionCount() {
        // With no groups, the grid has no sections.
        if (groups == null) return 0;
        return groups.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        CalendarDay key = getGroupKey(section);
        return groups.get(key).size();
    }

    @Override
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup(final GridLayoutManager manager) {
        // Cell widths come only from where the nearby headers sit, so a day's item count alone
        // picks its layout.
        return new GridLayoutManager.SpanSizeLookup() {
            {
                manager.getSpanCount();
            }

            @Override
            public int getSpanIndex(int position, int spanCount) {
                // Headers and the first item of a pair start at span 0, and the second item of a
                // pair at span 3. Other items start at index * 2 % spanCount; with six spans,
                // indexes 0, 1, 2 start at 0, 2, 4, and index 4 gives 8 % 6 = 2.
                if (isHeaderPosition(position))
                    return 0;
                else if (isHeaderPosition(position - 1) && isHeaderPosition(position + 2))
                    return 0;
                else if (isHeaderPosition(position - 2) && isHeaderPosition(position + 1))
                    return 3;
                else
                    return (getItemIndexInSection(position) * 2) % spanCount;
            }

            @Override
            public int getSpanSize(int position) {
                // A header takes 6 spans, a lone item between two headers 6, each item of a
                // two-item pair 3, and anything else 2, which gives three per row.
                if (isHeaderPosition(position))
                    return 6;
                else if (isHeaderPosition(position - 1) && isHeaderPosition(position + 1))
                    return 6;
                else if (isHeaderPosition(position - 1) && isHeaderPosition(position + 2))
                    return 3;
                else if (isHeaderPosition(position - 2) && isHeaderPosition(position + 1))
                    return 3;
                else
                    return 2;
            }
        };
    }

    /**
     * Selects every node of every day by index, without notifying the selection listener or
     * rebinding.
     */
    public void rebuildSelection() {
        for (Map.Entry<CalendarDay, List<NodeModel>> entry : groups.entrySet()) {
            CalendarDay key = entry.getKey();
            for (int i = 0; i < entry.getValue().size(); i++)
                selectionManager.addSelection(key, entry.getValue().get(i), i);
        }
    }

    public int getSelectedCount() {
        return selectionManager.getSelectionCount();
    }

    public SelectionStore getSelectionManager() {
        return selectionManager;
    }

    CalendarDay getGroupKey(int section) {
        return groups.keyAt(section);
    }

    int getPhotoCount() {
        // Subtracts one header row per day key; for example, 13 rows over 3 days leave 10 photos.
        return getItemCount() - groups.keySet().size();
    }

    public void setSelectionListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void toggleEditMode() {
        editMode = !editMode;
        // Rebinds all rows so checkboxes and click handlers switch mode. The selection itself is
        // kept.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Only empties the store. The views and the selection listener are not updated here.
        selectionManager.clearSelections();
    }

    public boolean isEditMode() {
        return editMode;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        CheckBox checkBox;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView countText;
        CheckBox checkBox;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            countText = itemView.findViewById(R.id.tv_count);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(ImageView source, NodeModel item, int section, int index);
    }
}
