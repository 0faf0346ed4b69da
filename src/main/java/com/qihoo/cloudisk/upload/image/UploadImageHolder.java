/*
 * A row holder for one image file. On each bind it loads a thumbnail into the icon with Glide and
 * shows when the file was added as relative time, after the base holder has bound its own fields.
 */
package com.qihoo.cloudisk.upload.image;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.upload.UploadItemHolder;

import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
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

    public void setFileIcon(MediaFile mediaFile) {
        String thumbnailPath = mediaFile.thumbnailPath;
        // TextUtils.isEmpty is true for both null and "", so a file with no thumbnail falls back
        // to loading its full path.
        if (TextUtils.isEmpty(thumbnailPath)) {
            thumbnailPath = mediaFile.path;
        }
        // centerCrop scales the image to fill the icon and crops any overflow.
        RequestBuilder<Drawable> imageRequest = Glide.with(this.itemView.getContext()).load(thumbnailPath).centerCrop();
        // The same default drawable is shown while loading and if the load fails.
        imageRequest.placeholder(R.drawable.img_default);
        imageRequest.error(R.drawable.img_default);
        imageRequest.into(this.mFileIcon);
    }

    @Override
    public void setData(MediaFile item, int position) {
        // The base class binds first; this holder then adds the icon and the time.
        super.setData(item, position);
        setFileIcon(item);
        this.mFileTime.setText(TimeFormatter.formatRelativeTime(item.getDateAdded()));
    }
}
