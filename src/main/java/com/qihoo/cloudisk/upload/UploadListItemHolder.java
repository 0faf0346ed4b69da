/*
 * Binds a media file to a list row. After the base class wires the checkbox, it fills in the icon
 * by extension, the name, the modification date, the formatted size and the display form of the
 * parent folder, and picks the divider style by position.
 */
package com.qihoo.cloudisk.upload;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.file.ui.FileUtils2;
import app.media.MediaFile;
import app.async2.path.PathUtils;
import app.common.dialog.AppUtils;
import app.common.dialog.DateFormats;

import java.util.Date;

public class UploadListItemHolder extends UploadItemHolder {

    public ImageView mFileIcon;
    public TextView mFileName, mFileTime, mFileSize, mFilePath;

    public View mDividerShort, mDividerLong;

    public UploadListItemHolder(View rootView) {
        super(rootView);
        mFileIcon = (ImageView) getView(R.id.file_icon);
        mFileName = (TextView) getView(R.id.file_name);
        mFileTime = (TextView) getView(R.id.file_time);
        mFileSize = (TextView) getView(R.id.file_size);
        mFilePath = (TextView) getView(R.id.file_path);
        mDividerShort = getView(R.id.divider_short);
        mDividerLong = getView(R.id.divider_long);
    }

    private String getParentPath(MediaFile file) {
        return PathUtils.toDisplayPath(file.getParentPath());
    }

    /**
     * The last row shows the long divider and every other row the short one; with 5 items, only
     * position 4 gets the long one.
     */
    private void showDividerLine(int position) {
        if (position == mAdapter.getItemCount() - 1) {
            mDividerShort.setVisibility(View.GONE);
            mDividerLong.setVisibility(View.VISIBLE);
        } else {
            mDividerShort.setVisibility(View.VISIBLE);
            mDividerLong.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(MediaFile mediaFile, int position) {
        // Called first so the checkbox is bound before the row's text is filled in.
        super.setData(mediaFile, position);
        // The value FileUtils2.getFileCount returns for the file's extension is used as the icon
        // resource.
        mFileIcon.setImageResource(FileUtils2.getFileCount(FileUtils2.getFileExtension(mediaFile.getName())));
        mFileName.setText(mediaFile.getName());
        mFileTime.setText(DateFormats.dateFormat.format(new Date(mediaFile.getLastModified())));
        mFileSize.setText(AppUtils.formatFileSize(mediaFile.getSize()));

        mFilePath.setText(getParentPath(mediaFile));
        showDividerLine(position);
    }
}
