/*
 * Base view holder for NodeModel rows in the file list. Subclasses call super.setData first and
 * then fill in their own views. The base handles the transport status icon, which is shown only
 * for non-directory nodes whose download status is 10000. updateShareName is a shared helper for
 * the share-label row. setDownloadStatusHolder must be called before a file node is bound, because
 * setData reads the status from it without a null check.
 */
package com.qihoo.cloudisk.function.file.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;

import app.file.ui.FileUtils2;
import app.sync.cache.TaskFileChecker;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.recycler.BaseViewHolder;

import com.bumptech.glide.Glide;

public class BaseFileItemHolder extends BaseViewHolder<NodeModel> {
    /**
     * Supplies the download status and the local path for a node. This holder and
     * FileDocItemViewHolder read it while binding.
     */
    public TaskFileChecker mDownloadStatusHolder;

    public BaseFileItemHolder(View itemView) {
        super(itemView);
    }

    public String getFileName(NodeModel nodeModel) {
        return FileUtils2.getFileName(nodeModel.filePath);
    }

    public void setDownloadStatusHolder(TaskFileChecker downloadStatusHolder) {
        this.mDownloadStatusHolder = downloadStatusHolder;
    }

    /**
     * A null or empty shareName hides the label. Otherwise the label shows the file_share_name
     * string resource formatted with the share name.
     */
    public void updateShareName(NodeModel nodeModel) {
        if (TextUtils.isEmpty(nodeModel.shareName)) {
            setVisible(R.id.file_item_share_name, View.GONE);
        } else {
            setVisible(R.id.file_item_share_name, View.VISIBLE);
            setText(R.id.file_item_share_name, mAdapter.getContext().getString(R.string.file_share_name, nodeModel.shareName));
        }
    }

    /**
     * Each branch sets the icon's visibility explicitly. Holders are reused, so an icon made
     * visible for one row would otherwise stay visible on a later row.
     */
    @Override
    public void setData(NodeModel data, int pos) {
        if (data.isDir()) {
            setVisible(R.id.transport_status_icon, View.GONE);
        } else {
            ImageView ivFinished = (ImageView) getView(R.id.transport_status_icon);
            int status = mDownloadStatusHolder.getStatus(data);
            // 10000 marks a finished download
            if (status == 10000) {
                ivFinished.setVisibility(View.VISIBLE);
                // The drawable is loaded through Glide with the adapter's context rather than set
                // directly on the ImageView.
                Glide.with(mAdapter.getContext())
                        .load(R.drawable.iv_status_finished_download)
                        .into(ivFinished);
            } else {
                ivFinished.setVisibility(View.GONE);
            }
        }
    }
}
