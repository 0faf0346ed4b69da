/*
 * Shows local images in a grid, grouped into day sections. Each day has a header with its date,
 * its image count and a checkbox that selects the whole day. setFiles and removeFile keep a
 * SectionMap keyed by the YearMonthDay of each file's mtime, then call rebuildSections on the
 * SectionAdapter base. Binding reads selection state from the fragment's presenter. Checkbox
 * clicks send the change to that presenter, cast to ImageContract.ImageView2, with the tab id and
 * then ask for the section to be redrawn. The presenter owns the selection; the adapter only
 * mirrors it.
 */
package com.qihoo.cloudisk.upload.local.state.view.image;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.view.container.Tab;
import com.qihoo.cloudisk.upload.local.state.view.util.LocalFileUtils;
import app.common.util.Preconditions;
import com.qihoo.cloudisk.widget.section.SectionAdapter;
import com.qihoo.cloudisk.widget.section.SectionMap;
import com.qihoo.cloudisk.widget.section.YearMonthDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ImageTimelineAdapter extends SectionAdapter<RecyclerView.ViewHolder> {

    /**
     * Holds files by day key. Files within a day stay in the order they were added to their
     * ArrayList.
     */
    private final SectionMap<LocalFile> sections = new SectionMap<>();
    /**
     * Reused for every header bind. It is reset with setLength(0) before each text is built.
     */
    private final StringBuilder headerText = new StringBuilder();
    private ImageListFragment view;
    private Tab tab;

    public ImageTimelineAdapter(GridLayoutManager layoutManager,ImageListFragment view,Tab tab) {
        super(layoutManager);
        this.view = view;
        this.tab=tab;
    }

    @Override
    public int getSectionCount() {
        return sections == null ? 0 : sections.size();
    }

    YearMonthDay getDay(int section) {
        return sections.getDate(section);
    }

    @Override
    public int getSectionItemCount(int section) {
        final YearMonthDay day = getDay(section);
        // Every stored list is non-empty: setFiles only creates lists that hold one file, and
        // removeFile drops a day whose list becomes empty.
        return sections.getSection(day).size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timeline_header, parent, false);
        return new HeaderHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HeaderHolder ex = (HeaderHolder) holder;
        TextView tvTitle = ex.titleView;
        TextView tvCount = ex.countView;
        final CheckBox checkBox = ex.checkBox;

        checkBox.setVisibility(View.VISIBLE);

        final YearMonthDay day = getDay(position);

        headerText.setLength(0);
        // The builder is cleared again before the count is built, so the title text does not leak
        // into the count text.
        tvTitle.setText(headerText.append(day.formatedTime()));
        headerText.setLength(0);
        // The count text is the file count followed by 张, so a day with 12 files shows "12张".
        tvCount.setText(headerText.append(sections.getSection(day).size())
                .append("张").toString());

        // The header box is checked only when the presenter's selected count for the day equals
        // the day's size. With 3 of 4 files selected, it stays unchecked.
        checkBox.setChecked(
                view.getPresenter().getSelectedCount(day)
                        == sections.getSection(day).size());

        // A new listener is set on every bind, so it captures this header's day and position
        // rather than those of a recycled one.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CheckBox toggles itself before the click listener runs, so isChecked is already
                // the new state. Checking selects the whole day; unchecking deselects the whole
                // day.
                if(checkBox.isChecked()){
                    List<LocalFile> items = sections.getSection(day);
                    if(items!=null){
                        ((ImageContract.ImageView2)view.getPresenter()).selectGroup(
                                tab.getId(),
                                day,
                                items,
                                true);
                        // notifySectionChanged receives the section index so the header and its
                        // images rebind against the presenter's updated selection.
                        notifySectionChanged(position);
                    }
                }else{
                    ((ImageContract.ImageView2)view.getPresenter()).selectGroup(
                            tab.getId(),
                            day,
                            sections.getSection(day),
                            false);
                    notifySectionChanged(position);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timeline_image, parent, false);
        return new ImageHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int section, int position) {

        Context context = holder.itemView.getContext();

        ImageHolder imageHolder = (ImageHolder) holder;
        ImageView imageView = imageHolder.imageView;
        final CheckBox checkBox = imageHolder.checkBox;

        checkBox.setVisibility(View.VISIBLE);

        final YearMonthDay day = getDay(section);

        // Here position is the index inside the day's list, not the flat adapter position.
        final LocalFile file = sections.getSection(day).get(position);

        checkBox.setChecked(view.getPresenter().isSelected(file));

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageContract.ImageView2)view.getPresenter()).selectFile(tab.getId(),file,checkBox.isChecked());
                notifySectionChanged(section);
            }
        });

        // A tap on the image itself does not toggle selection. It hands the tab id and file to
        // selectItem.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageContract.ImageView2)view.getPresenter()).selectItem(tab.getId(),file);
            }
        });

        Glide.with(context)
                .load(file.getPath())
                .a()
                .into(imageView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Headers hold no image, so only ImageHolder has a Glide request to clear.
        if (holder instanceof ImageHolder) {
            //取消回收视图上的图片加载
            Glide.clear(((ImageHolder) holder).imageView);
        }
    }

    /**
     * If isAppend is false, every section is dropped first; if it is true, the new files merge
     * into existing days. Each file's mtime goes through one shared Calendar into a YearMonthDay
     * key. A null or empty list still leads to a rebuild, so setFiles(null, false) empties the
     * grid.
     */
    public void setFiles(List<LocalFile> files,final boolean isAppend) {

        if (!isAppend) {
            sections.clear();
        }

        if (files != null && files.size() > 0) {
            final Calendar calendar = Calendar.getInstance();

            for (LocalFile file : files) {
                calendar.setTimeInMillis(file.getMtime());

                YearMonthDay key = YearMonthDay.from(calendar, 0);
                if (sections.containsKey(key)) {
                    sections.getSection(key).add(file);
                } else {
                    List<LocalFile> items = new ArrayList<>();
                    items.add(file);
                    sections.putSection(key, items);
                }
            }
        }

        // rebuildSections runs after every change to sections so that the base adapter's position
        // mapping matches the new counts.
        rebuildSections();
        g();
    }

    /**
     * Returns -1 when the file's day has no section. Otherwise findSameTimeIndex locates the file
     * within that day, and getItemPosition turns the section index and item index into a flat
     * adapter position.
     */
    public int findPosition(LocalFile file){
        Preconditions.checkNotNull(file);

        YearMonthDay day = LocalFileUtils.getYearMonthDay(file);
        List<LocalFile> items = sections.getSection(day);
        if(items==null){
            return -1;
        }
        int index = LocalFileUtils.findSameTimeIndex(file,items);
        return getItemPosition(sections.indexOfDate(day),index);
    }

    /**
     * The day key is rebuilt the same way setFiles builds it, so the file is looked up in the
     * section it was added to. If the file is not found, nothing is rebuilt.
     */
    public void removeFile(LocalFile file) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(file.getMtime());
        YearMonthDay key = YearMonthDay.from(calendar, 0);
        List<LocalFile> items = sections.getSection(key);
        if (items != null && items.remove(file)) {
            if (items.size() == 0) {
                // An emptied day is dropped so that no header is shown with a count of 0.
                sections.removeSection(key);
            }
            rebuildSections();
            g();
        }
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView countView;
        public CheckBox checkBox;

        HeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

}
