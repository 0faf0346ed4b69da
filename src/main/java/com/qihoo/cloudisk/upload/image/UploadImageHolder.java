package com.qihoo.cloudisk.upload.image;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.upload.UploadItemHolder;

import d.b.a.a;
import d.b.a.i_2;
import app.transport.ui.TimeFormatter;
import app.media.MediaFile;

public class UploadImageHolder extends UploadItemHolder {
    public ImageView mFileIcon;
    public TextView mFileTime;

    public UploadImageHolder(View itemView) {
        super(itemView);
        this.mFileIcon = (ImageView) getView(R.id.file_icon);
        this.mFileTime = (TextView) getView(R.id.file_time);
    }

    /**
     * Uses the full image path when the thumbnail path is null or empty, so each row still has a
     * source to load.
     */
    public void setFileIcon(MediaFile mediaFile) {
        String thumbnailPath = mediaFile.thumbnailPath;
        if (TextUtils.isEmpty(thumbnailPath)) {
            thumbnailPath = mediaFile.path;
        }
        a imageRequest = i_2.w(this.itemView.getContext()).x(thumbnailPath).T();
        imageRequest.J(R.drawable.img_default);
        imageRequest.G(R.drawable.img_default);
        imageRequest.p(this.mFileIcon);
    }

    @Override
    public void setData(MediaFile item, int position) {
        super.setData(item, position);
        setFileIcon(item);
        // Shows the time since the file was added, not an absolute date.
        this.mFileTime.setText(TimeFormatter.formatRelativeTime(item.getDateAdded()));
    }
}
