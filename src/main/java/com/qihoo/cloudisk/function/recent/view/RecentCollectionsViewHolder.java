/*
 * Recycler row that binds a GroupItem. It shows a name built from the item's count, a fixed group
 * icon, its time formatted with DateFormats.timeFormat, and an operation line. Any other item type
 * fails the precondition in setData.
 */
package com.qihoo.cloudisk.function.recent.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.dialog.DateFormats;
import app.pdf.ui.model.BaseItem;
import app.pdf.ui.model.GroupItem;
import app.common.util.Preconditions;
import app.common.recycler.BaseViewHolder;

import com.qihoo.cloudisk.R;

import java.util.Date;

public class RecentCollectionsViewHolder extends BaseViewHolder<BaseItem> {

    private ImageView fileIcon;
    private TextView fileName;
    private TextView operation;
    private TextView updateTime;
    private Date mDate;

    public RecentCollectionsViewHolder(View itemView) {
        super(itemView);
        fileIcon = (ImageView) itemView.findViewById(R.id.file_item_iv_icon);
        fileName = (TextView) itemView.findViewById(R.id.file_item_tv_name);
        operation = (TextView) itemView.findViewById(R.id.file_item_tv_operation);
        updateTime = (TextView) itemView.findViewById(R.id.file_item_tv_time);
    }

    @Override
    public void setData(BaseItem data, int position) {
        Preconditions.checkArgument(data instanceof GroupItem);
        GroupItem groupItem = (GroupItem) data;
        fileName.setText(
                fileName.getResources().getString(R.string.recent_collection_name, groupItem.getCount()));
        fileIcon.setImageResource(R.drawable.recent_group_icon);
        // A single Date is reused across binds of this holder instead of creating a new one for
        // each row.
        if (mDate == null) {
            mDate = new Date(data.getTime());
        } else {
            mDate.setTime(data.getTime());
        }
        updateTime.setText(DateFormats.timeFormat.format(mDate));

        // With a terminal, the terminal and the action are combined through the format string;
        // without one, only the action is shown.
        if (data.getTerminal() != null) {
            operation.setText(
                    operation.getResources().getString(R.string.recent_item_operation,
                            data.getTerminal(), data.getAction()));
        } else {
            operation.setText(data.getAction());
        }
    }
}
