/*
 * Shows local files as a date-sectioned grid. addFiles buckets each file by the calendar day of
 * its modification time into a date-sorted map, and each map entry becomes one section with a
 * header. Item and header binds read the same map by section index and send checkbox and click
 * events, tagged with the tab id, to the host fragment's presenter. After any change to the map,
 * rebuildPositions must run before notifyDataSetChanged so section and item positions match the
 * new groups. Thumbnails load through Glide and are cleared when their holder is recycled.
 */
package app.upload.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.Preconditions;
import app.ui.calendar.CalendarDay;
import app.ui.calendar.DateSortedMap;
import app.ui.calendar.SectionedGridAdapter;
import app.upload.tabs.TabItem;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;

import upload.tab.util.FileDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimelineAdapter extends SectionedGridAdapter<RecyclerView.ViewHolder> {


    /**
     * Tab whose id tags every selection call sent to the presenter.
     */
    private TabItem config;

    /**
     * Fragment whose presenter holds the selection state; the adapter reads and updates it but
     * keeps none itself.
     */
    private LocalImageFragment host;

    /**
     * Day mapped to the files of that day, sorted by date so section order follows keyAt.
     * removeFile drops a day when its last file goes, so no section holds an empty list.
     */
    private final DateSortedMap<LocalFile> groups = new DateSortedMap<>();

    /**
     * Reused for header labels to avoid an allocation per bind; reset with setLength(0) before
     * each use.
     */
    private final StringBuilder labelBuilder = new StringBuilder();

    public TimelineAdapter(GridLayoutManager layoutManager, LocalImageFragment host, TabItem config) {
        super(layoutManager);
        this.host = host;
        this.config = config;
    }

    @Override
    public int getSectionItemCount(int section) {
        // section must be in range; the key is found by its position in the sorted map.
        final CalendarDay key = getSectionKey(section);
        return groups.get(key).size();
    }

    @Override
    public int getSectionCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder itemVh, final int section, final int index) {
        final Context context = itemVh.itemView.getContext();
        final ImageHolder viewHolder = (ImageHolder) itemVh;
        final ImageView thumbnail = viewHolder.thumbnail;
        final CheckBox checkBox = viewHolder.checkBox;

        viewHolder.checkBox.setVisibility(View.VISIBLE);

        final CalendarDay key = getSectionKey(section);
        // Within a day, files keep the order in which addFiles added them.
        final LocalFile file = groups.get(key).get(index);
        // Checked state is read from the presenter on every bind so a recycled holder never shows
        // the previous file's state.
        checkBox.setChecked(host.getPresenter().isSelectable(file));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.getPresenter().setItemChecked(config.getTabId(), file, checkBox.isChecked());
                // The header checkbox depends on how many of the section's files are selected, so
                // the header is rebound after each item toggle.
                notifySectionHeaderChanged(section);
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.getPresenter().addItem(config.getTabId(), file);
            }
        });


        // Loaded from the file path and centre-cropped to fill the grid cell; onViewRecycled
        // clears the request.
        RequestBuilder<Drawable> request = Glide.with(context).load(file.getPath());
        request.centerCrop();
        request.into(thumbnail);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder headerVh, final int section) {
        final HeaderHolder headerHolder = (HeaderHolder) headerVh;
        final TextView title = headerHolder.titleView;
        final TextView count = headerHolder.countView;
        final CheckBox checkBox = headerHolder.checkBox;
        checkBox.setVisibility(View.VISIBLE);

        final CalendarDay key = getSectionKey(section);
        labelBuilder.setLength(0);
        title.setText(labelBuilder.append(key.getDisplayText()));

        labelBuilder.setLength(0);
        // Count label is the group size followed by a unit character, e.g. a day with 12 files
        // shows "12张".
        count.setText(labelBuilder.append(groups.get(key).size()).append("张").toString());

        // Header is checked only when every file of the day is selected, e.g. 5 of 5; 4 of 5
        // leaves it unchecked.
        checkBox.setChecked(host.getPresenter().countSelected(key) == groups.get(key).size());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox has already toggled when the click arrives, so isChecked is the new
                // state: checked selects the whole day, unchecked clears it.
                if (checkBox.isChecked()) {
                    List<LocalFile> list = groups.get(key);
                     // Guards against the day having been removed from the map since this header
                     // was bound.
                     if (list == null) {
                         return;
                     }
                     host.getPresenter().selectGroup(config.getTabId(), key, list, true);
                     // Rebinds the section's items as well as its header so every item checkbox
                     // follows the group change.
                     notifySectionChanged(section);
                } else {
                    host.getPresenter().deselectGroup(config.getTabId(), key);
                    notifySectionChanged(section);
                }

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        final View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timeline_image, parent, false);
        return new ImageHolder(root);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        final View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timeline_header, parent, false);
        return new HeaderHolder(root);
    }


    /**
     * An RecyclerView ViewHolder used to display an image in the timeline
     */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        CheckBox checkBox;

        ImageHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.iv_image);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    /**
     * An RecyclerView ViewHolder used to display an section header in the timeline
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView countView;
        CheckBox checkBox;
        public HeaderHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.countView = (TextView) view.findViewById(R.id.tv_count);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }

    }


    /**
     * Maps a file to its adapter position from its day group, its index within that group and the
     * group's section index, converted by getPosition. Returns -1 when no group exists for the
     * file's day.
     */
    public int indexOfFile(LocalFile file) {
        Preconditions.checkNotNull(file);
        CalendarDay key = FileDateUtils.getCalendarDay(file);
        List<LocalFile> localFileList = groups.get(key);
        if (localFileList == null) {
            return -1;
        }
        int index = FileDateUtils.indexOfFile(file, localFileList);
        int section = groups.indexOfKey(key);
        return getPosition(section, index);
    }


    public CalendarDay getSectionKey(int section) {
        return groups.keyAt(section);
    }


    public void removeFile(LocalFile file) {
        // Key is built from the modification time the same way as in addFiles, so it finds the
        // group the file was added to.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(file.getMtime());
        CalendarDay key = CalendarDay.fromCalendar(cal, 0);
        List<LocalFile> item = groups.get(key);
        if (item == null) {
            return ;
        }
        // remove uses equals and takes out only the first match; when the file is absent nothing
        // is refreshed.
        if (item.remove(file)) {
            // An emptied day is dropped so no header is shown for a section with no items.
            if (item.size() == 0) {
                groups.remove(key);
            }
            rebuildPositions();
            notifyDataSetChanged();
        }
    }


    /**
     * With refresh false the current groups are cleared and replaced; with refresh true the files
     * are appended to existing days or start new ones. Null or empty input with refresh false
     * leaves the grid empty. There is no duplicate check, so a file passed twice appears twice.
     */
    public void addFiles(List<LocalFile> files, boolean refresh) {
        if (!refresh) {
            groups.clear();
        }
        if (files != null && files.size() > 0) {
            // One Calendar is reused across the loop; setTimeInMillis resets it for each file.
            Calendar cal = Calendar.getInstance();
            for(LocalFile file : files) {
                cal.setTimeInMillis(file.getMtime());
                // Example: two files modified on the same day map to the same key and share a
                // list; a file from the next day starts a new section.
                CalendarDay key = CalendarDay.fromCalendar(cal, 0);
                if (groups.containsKey(key)) {
                    groups.get(key).add(file);
                } else {
                    ArrayList<LocalFile> item = new ArrayList<>();
                    item.add(file);
                    groups.put(key, item);
                }
            }
        }
        // Positions must be rebuilt from the new groups before notifying, or headers and items
        // would be looked up at stale positions.
        rebuildPositions();
        notifyDataSetChanged();
    }



    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only image holders carry a Glide target; clearing it stops a pending load from landing
        // in a reused view.
        if (holder instanceof ImageHolder) {
            Glide.with(((ImageHolder) holder).thumbnail).clear(((ImageHolder) holder).thumbnail);
        }
    }

}
