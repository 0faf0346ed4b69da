/*
 * Same record as UploadedItem, kept in its own table for image uploads.
 */
package com.qihoo.cloudisk.sdk.core.transport.uploaded.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "img_uploaded_record")
public class ImgUploadedItem extends UploadedItem {

    public ImgUploadedItem(UploadedItem item) {
        super(item);
    }

    public ImgUploadedItem() {

    }
}
