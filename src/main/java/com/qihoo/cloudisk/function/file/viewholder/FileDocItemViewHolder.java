/*
 * Binds a file row with its name, an icon, the modification time and the size. When the node has a
 * thumb, the large icon is loaded through Glide. A finished download that DocumentChecker accepts
 * is loaded from the local file, and anything else is loaded from the thumb value. When there is
 * no thumb, only the small icon is shown, with a resource chosen by the file's extension. The
 * finished-download check and the local path both come from mDownloadStatusHolder, so that must be
 * set before binding.
 */
package com.qihoo.cloudisk.function.file.viewholder;

import android.text.TextUtils;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.file.ui.DocumentChecker;
import app.file.ui.FileUtils2;
import safebox.pwd.verify.RoundedCornerTransform;
import app.common.dialog.AppUtils;
import app.common.dialog.DateFormats;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import app.core2.DisplayUtils;

import java.io.File;
import java.util.Date;

public class FileDocItemViewHolder extends BaseFileItemHolder {
    private final RoundedCornerTransform cornerTransform;

    public FileDocItemViewHolder(View itemView) {
        super(itemView);
        // The corner radius is 2dp, converted to pixels for this item's context.
        cornerTransform = new RoundedCornerTransform(itemView.getContext(), DisplayUtils.dp2px(itemView.getContext(), 2.0F));
    }

    @Override
    public void setData(NodeModel data, int pos) {
        super.setData(data, pos);
        setText(R.id.file_item_tv_name, getFileName(data));
        int rId;
        // -1 means no icon was set on the node
        if (data.drawable != -1) {
            rId = data.drawable;
        } else {
            // rId is reused below as the small icon and as the error image for local loads. It is
            // the resource that FileUtils2.getFileCount returns for the path's extension.
            rId = FileUtils2.getFileCount(FileUtils2.getFileExtension(data.filePath));
        }
        ImageView ivIcon = (ImageView) getView(R.id.file_item_iv_icon);
        ImageView ivIconSmall = (ImageView) getView(R.id.file_item_iv_icon_small);
        // The two icon views switch roles, using INVISIBLE rather than GONE so the row keeps its
        // layout space. Both branches set both views, because reused holders would otherwise keep
        // the previous row's state.
        if (!TextUtils.isEmpty(data.thumb)) {
            ivIcon.setVisibility(View.VISIBLE);
            ivIconSmall.setVisibility(View.INVISIBLE);
            // A finished download is shown from the local file
            if (mDownloadStatusHolder.getStatus(data) == 10000
                    && DocumentChecker.supportsThumbnail(data)) {
                // If the local file fails to load, the type icon rId is shown instead. img_default
                // is shown while the image loads.
                RequestBuilder<Drawable> request = Glide
                        .with(mAdapter.getContext())
                        .load(new File(mDownloadStatusHolder.getAbsolutePath2(data)));
                request.error(rId);
                request.placeholder(R.drawable.img_default);
                request.centerCrop();
                request.into(ivIcon);
            } else {
                // The remote thumb request sets a placeholder but no error image.
                RequestBuilder<Drawable> request = Glide
                        .with(mAdapter.getContext())
                        .load(data.thumb);
                request.placeholder(R.drawable.img_default);
                request.centerCrop();
                request.into(ivIcon);
            }
        } else {
            ivIcon.setVisibility(View.INVISIBLE);
            ivIconSmall.setVisibility(View.VISIBLE);

            ivIconSmall.setImageResource(rId);
        }

        TextView tvTime = (TextView) getView(R.id.file_item_tv_time);
        // Seconds are multiplied by 1000L to get the milliseconds that Date expects, as in the
        // directory holder.
        tvTime.setText(DateFormats.DATE_TIME.format(new Date(data.modifyTime * 1000L)));

        TextView tvSize = (TextView) getView(R.id.file_item_tv_size);
        // countSize is turned into readable text by AppUtils.formatFileSize.
        tvSize.setText(AppUtils.formatFileSize(data.countSize));
    }
}
