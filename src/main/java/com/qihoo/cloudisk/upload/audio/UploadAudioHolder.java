/*
 * Row holder for audio items that only passes its view to UploadListItemHolder.
 */
package com.qihoo.cloudisk.upload.audio;

import android.view.View;

import com.qihoo.cloudisk.upload.UploadListItemHolder;

public class UploadAudioHolder extends UploadListItemHolder {

  public UploadAudioHolder(View itemView) {
    super(itemView);
  }
}
