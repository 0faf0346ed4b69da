/*
 * Declares an upload selection adapter with one item type that pairs the upload_item_image layout
 * with UploadImageHolder, and passes the context straight to UploadSelectionAdapter.
 */
package com.qihoo.cloudisk.upload.image;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.upload.UploadSelectionAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;

@ItemTypes({
        @ItemType(
                layoutRes = R.layout.upload_item_image,
                holderClass = UploadImageHolder.class)
})
public class ImageAdapter extends UploadSelectionAdapter {
    public ImageAdapter(Context context) {
        super(context);
    }
}
