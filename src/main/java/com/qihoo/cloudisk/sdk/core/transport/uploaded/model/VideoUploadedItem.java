/*
 * Same record as UploadedItem, kept in its own table for video uploads.
 */
package com.qihoo.cloudisk.sdk.core.transport.uploaded.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "video_uploaded_record")
public class VideoUploadedItem extends UploadedItem {

    public VideoUploadedItem(UploadedItem item) {
        super(item);
    }

    public VideoUploadedItem() {

    }
}
