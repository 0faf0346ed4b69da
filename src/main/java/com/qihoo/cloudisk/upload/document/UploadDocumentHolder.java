/*
 * Row holder for document items that only passes its view to UploadListItemHolder.
 */
package com.qihoo.cloudisk.upload.document;

import android.view.View;

import com.qihoo.cloudisk.upload.UploadListItemHolder;

public class UploadDocumentHolder extends UploadListItemHolder {

  public UploadDocumentHolder(View itemView) {
    super(itemView);
  }
}
