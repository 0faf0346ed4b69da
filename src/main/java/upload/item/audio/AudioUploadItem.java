/*
 * Marks an audio entry in the upload picker: the `@ItemViews` annotation binds it to
 * `UploadAudioHolder` and the `upload_item_audio` layout, and all selection behaviour comes from
 * `MediaSelector`.
 */
package upload.item.audio;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.upload.audio.UploadAudioHolder;

import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.media.MediaSelector;

@ItemViews(@ItemView(holder = UploadAudioHolder.class, layout = R.layout.upload_item_audio))
public class AudioUploadItem extends MediaSelector {

    public AudioUploadItem(Context context) {
        super(context);
    }

}
