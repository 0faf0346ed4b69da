/*
 * A concrete MediaSelector whose items are shown through UploadImageHolder with the
 * upload_item_image layout, as declared in the ItemViews annotation. All selection behaviour is
 * inherited unchanged.
 */
package app.media.upload;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.upload.image.UploadImageHolder;

import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.media.MediaSelector;

@ItemViews({
        @ItemView(holder = UploadImageHolder.class, layout = R.layout.upload_item_image)
})
public class UploadImageSelector extends MediaSelector {

    public UploadImageSelector(Context context) {
        super(context);
    }

}
