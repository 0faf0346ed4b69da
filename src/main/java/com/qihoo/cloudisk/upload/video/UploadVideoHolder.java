/*
 * List row for a video in the upload picker: after the base holder binds the item, setFileIcon
 * uses Glide to load a center-cropped frame from the file's path into the row icon.
 */
package com.qihoo.cloudisk.upload.video;

import android.view.View;

import com.qihoo.cloudisk.upload.UploadListItemHolder;

import app.file.ui.FileUtils2;
import app.media.MediaFile;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;

public class UploadVideoHolder extends UploadListItemHolder {

    public UploadVideoHolder(View itemView) {
        super(itemView);
    }

    public void setFileIcon(MediaFile item) {
        String path = item.path;
        String ext = FileUtils2.getFileExtension(item.getName());
        // The resource id derived from the file extension serves as both placeholder and error
        // image, so the row shows the same drawable while loading and when loading fails.
        int errorResId = FileUtils2.getFileCount(ext);
        RequestBuilder<Drawable> requestBuilder = Glide.with(itemView.getContext())
                .load(path).centerCrop();
        requestBuilder.placeholder(errorResId);
        requestBuilder.error(errorResId);
        requestBuilder.into(mFileIcon);
    }

    @Override
    public void setData(MediaFile item, int position) {
        super.setData(item, position);
        setFileIcon(item);
    }
}
