/*
 * Binds one local File to a picker row: icon, display name, last-modified time and, for files
 * only, a formatted size. Folders get the folder icon, and images and videos are loaded by Glide
 * as centre-cropped thumbnails with the type icon as placeholder and error image. Other files show
 * the type icon. The check box is driven by the adapter through setChecked and
 * setOnCheckedChangeListener.
 */
package com.qihoo.cloudisk.upload.file;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import app.file.ui.FileUtils2;
import app.async2.path.PathUtils;
import app.common.dialog.AppUtils;
import app.common.dialog.DateFormats;
import app.common.recycler.BaseViewHolder;

import java.io.File;
import java.util.Date;

public class UploadFileHolder extends BaseViewHolder<File> {

  public ImageView mFileIcon;
  public TextView mFileName;
  public TextView mFileTime;
  public TextView mFileSize;
  public CheckBox mEditButton;

  public UploadFileHolder(View itemView) {
    super(itemView);
    mFileIcon = getView(R.id.file_icon);
    mFileName = getView(R.id.file_name);
    mFileTime = getView(R.id.file_time);
    mFileSize = getView(R.id.file_size);
    mEditButton = getView(R.id.edit_button);
  }

  public void setChecked(boolean checked) {
    // CheckBox.setChecked fires the attached listener when the state changes, so on a recycled row
    // the order of this call and setOnCheckedChangeListener decides which listener hears it.
    mEditButton.setChecked(checked);
  }

  public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
    mEditButton.setOnCheckedChangeListener(listener);
  }

  @Override
  public void setData(File item, int position) {
    if (item.isDirectory()) {
      mFileIcon.setImageResource(R.drawable.ic_type_folder);
    } else {
      String ext = FileUtils2.getFileExtension(item.getName());
      // The value returned for the extension is used as a drawable resource id below.
      int fileType = FileUtils2.getFileCount(ext);
      // Images and videos get a thumbnail, other files the type icon.
      if (FileUtils2.isExtensionInList(FileUtils2.imageExtensions, ext)
          || FileUtils2.isExtensionInList(FileUtils2.videoExtensions, ext)) {
        RequestBuilder<Drawable> request = Glide.with(itemView.getContext())
            .load(item)
            .centerCrop();
        request.placeholder(fileType);
        request.error(fileType);
        request.into(mFileIcon);
      } else {
        mFileIcon.setImageResource(fileType);
      }
    }
    mFileName.setText(PathUtils.getDisplayName(item));
    String formatTime = DateFormats.DATETIME_FORMAT.format(new Date(item.lastModified()));
    mFileTime.setText(formatTime);
    // Both branches set visibility so a recycled row that showed a file's size hides it for a
    // folder.
    if (!item.isDirectory()) {
      mFileSize.setText(AppUtils.formatFileSize(item.length()));
      mFileSize.setVisibility(View.VISIBLE);
    } else {
      mFileSize.setVisibility(View.GONE);
    }
  }
}
