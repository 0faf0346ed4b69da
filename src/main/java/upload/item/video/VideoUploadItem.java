/*
 * Marks a video entry in the upload picker: the `@ItemViews` annotation binds it to
 * `UploadVideoHolder` and the `upload_item_video` layout, and all selection behaviour comes from
 * `MediaSelector`.
 */
package upload.item.video;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.upload.video.UploadVideoHolder;

import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.media.MediaSelector;

@ItemViews(@ItemView(holder = UploadVideoHolder.class, layout = R.layout.upload_item_video))
public class VideoUploadItem extends MediaSelector {

    public VideoUploadItem(Context context) {
        super(context);
    }
}
