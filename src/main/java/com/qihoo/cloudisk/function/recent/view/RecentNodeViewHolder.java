/*
 * Recycler row that binds a NodeItem's file: its name, an icon or image thumbnail, transport
 * status, time, size, operation text and a selection checkbox. Images load through Glide, from the
 * local file when the attached TaskFileChecker reports status 10000 and otherwise from an
 * ImageNode built from the node's fields. Other files show a small icon. Checkbox changes reach
 * the OnItemCheckedListener and recolor the row, so the checker and the listener should be set
 * before binding.
 */
package com.qihoo.cloudisk.function.recent.view;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.TransportStatusIconView;

import app.sync.cache.TaskFileChecker;
import app.common.dialog.AppUtils;
import app.common.dialog.DateFormats;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.file.ui.DocumentChecker;
import app.file.ui.FileUtils2;
import app.pdf.ui.model.BaseItem;
import app.pdf.ui.model.NodeItem;
import app.pdf.ui.model.SelectableItem;
import app.recent.ui.OnItemCheckedListener;
import app.common.util.Preconditions;
import app.image.ImageNode;
import app.common.recycler.BaseViewHolder;

import java.io.File;
import java.util.Date;

public class RecentNodeViewHolder extends BaseViewHolder<BaseItem> {

    private CheckBox checkBox;
    private ImageView fileIcon;
    private ImageView fileIconSmall;
    private TextView fileName;
    private TextView operation;
    private TextView updateTime;
    private TextView fileSize;
    private Date mDate;
    private TransportStatusIconView transportStatus;

    /**
     * Receives the bound item and its new checked state on every toggle, including those made by
     * flipCheckBox; it may be null.
     */
    private OnItemCheckedListener<SelectableItem> mCheckListener;
    // to check the task status
    private TaskFileChecker mNodeStatusHolder;

    public RecentNodeViewHolder(View itemView) {
        super(itemView);
        fileIcon = (ImageView) itemView.findViewById(R.id.file_item_iv_icon);
        fileIconSmall = (ImageView) itemView.findViewById(R.id.file_item_iv_icon_small);
        transportStatus = (TransportStatusIconView) itemView.findViewById(R.id.transport_status_icon);
        fileName = (TextView) itemView.findViewById(R.id.file_item_tv_name);
        operation = (TextView) itemView.findViewById(R.id.file_item_tv_operation);
        updateTime = (TextView) itemView.findViewById(R.id.file_item_tv_time);
        fileSize = (TextView) itemView.findViewById(R.id.file_item_tv_size);
        checkBox = (CheckBox) itemView.findViewById(R.id.file_item_cb);
    }

    public void attachNodeDownloadStatusHolder(TaskFileChecker taskFileChecker) {
        mNodeStatusHolder = taskFileChecker;
    }

    /**
     * The toggle fires the listener installed in setData, so the item and the row background
     * update just as they do on a direct tap.
     */
    public void flipCheckBox() {
        checkBox.setChecked(!checkBox.isChecked());
    }

    public void setItemCheckedListener(OnItemCheckedListener<SelectableItem> mCheckListener) {
        this.mCheckListener = mCheckListener;
    }

    @Override
    public void setData(BaseItem data, int position) {
        Preconditions.checkArgument(data instanceof NodeItem);
        final NodeItem nodeItem = (NodeItem) data;
        final NodeModel nodeInfo = nodeItem.getNode();
        fileName.setText(FileUtils2.getFileName(nodeInfo.filePath));

        int icnId = nodeInfo.drawable;
        // When drawable is -1, the icon id is taken from the file extension of the path instead.
        if (icnId == -1) {
            icnId = FileUtils2.getFileCount(FileUtils2.getFileExtension(nodeInfo.filePath));
        }

        if (DocumentChecker.isImage(nodeInfo)) {
            // The large and small icons take turns being visible. INVISIBLE keeps both in the
            // layout, so the row size does not change.
            fileIcon.setVisibility(View.VISIBLE);
            fileIconSmall.setVisibility(View.INVISIBLE);
            fileIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Setting the default image first keeps a recycled row from showing the previous
            // item's thumbnail while Glide loads.
            fileIcon.setImageResource(R.drawable.img_default); // 默认图标
            // Status 10000 loads the file at the checker's local path. Any other status, or no
            // checker at all, loads through ImageNode.
            if (mNodeStatusHolder != null
                    && mNodeStatusHolder.getStatus(nodeInfo) == 10000) {
                Glide.with(mAdapter.getContext()).load(new File(mNodeStatusHolder.getAbsolutePath2(nodeInfo))).centerCrop().placeholder(R.drawable.img_default).into(fileIcon);
            } else {
                Glide.with(mAdapter.getContext()).load(new ImageNode(nodeInfo.nid,
                        nodeInfo.filePath, nodeInfo.ownerQid, nodeInfo.fileHash, nodeInfo.scid, 1))
                        .placeholder(R.drawable.img_default)
                        .centerCrop()
                        .into(fileIcon);
            }
        } else {
            fileIcon.setVisibility(View.INVISIBLE);
            fileIconSmall.setVisibility(View.VISIBLE);
            fileIconSmall.setImageResource(icnId);
        }
        transportStatus.setTask(nodeInfo);
        // The Date is reused across binds, as in the other recent views.
        if (mDate == null) {
            mDate = new Date(data.getTime());
        } else {
            mDate.setTime(data.getTime());
        }

        updateTime.setText(DateFormats.timeFormat.format(mDate));
        fileSize.setText(AppUtils.formatFileSize(nodeInfo.countSize));
        // A null terminal becomes an empty string, so the formatted text never contains the word
        // null.
        operation.setText(operation.getResources().getString(R.string.recent_item_operation,
                data.getTerminal() == null ? "" : data.getTerminal(), data.getAction()));

        // 编辑状态
        checkBox.setOnCheckedChangeListener(null);
        // The old listener is removed before the checkbox state is restored. Restoring the state
        // of a recycled row therefore reports no change to mCheckListener.
        final boolean selected = nodeItem.isSelected();
        checkBox.setChecked(selected);
        int defColor = Color.WHITE;
        // Selected rows get the #F6F7F9 background and others get white; the listener below keeps
        // this in step with later toggles.
        getItemView().setBackgroundColor(selected ? Color.parseColor("#F6F7F9") : defColor);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCheckListener != null) {
                    // Each bind installs a new listener, so nodeItem is always the item bound most
                    // recently.
                    mCheckListener.onCheckedChanged(nodeItem, isChecked);
                }
                getItemView().setBackgroundColor(isChecked ? Color.parseColor("#F6F7F9") : Color.WHITE);
            }
        });
    }
}
