package com.qihoo.cloudisk.upload.video;

import android.view.View;

import com.qihoo.cloudisk.upload.UploadListItemHolder;

import app.shared.common.ui.file.FileTypeUtils;
import app.media.MediaFile;
import d.b.a.a;
import d.b.a.i_2;

public class UploadVideoHolder extends UploadListItemHolder {

    public UploadVideoHolder(View itemView) {
        super(itemView);
    }

    /**
     * The thumbnail is loaded from the local path. The same extension-based resource id is passed
     * to both J and G.
     */
    public void setFileIcon(MediaFile item) {
        String path = item.path;
        String ext = FileTypeUtils.getFileExtension(item.getName2());
        int errorResId = FileTypeUtils.getFileCount(ext);
        a requestBuilder
                = i_2.w(itemView.getContext())
                .x(path).T();
        requestBuilder.J(errorResId);
        requestBuilder.G(errorResId);
        requestBuilder.p(mFileIcon);
    }

    @Override
    public void setData(MediaFile item, int position) {
        // The base class binds its fields first, and the icon is set afterwards.
        super.setData(item, position);
        setFileIcon(item);
    }
}
