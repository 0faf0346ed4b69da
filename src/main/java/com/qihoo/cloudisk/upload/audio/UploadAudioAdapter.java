/*
 * Adapter for the audio upload list. The ItemTypes annotation binds each row to the
 * upload_item_audio layout and UploadAudioHolder, and selection handling comes from
 * UploadSelectionAdapter.
 */
package com.qihoo.cloudisk.upload.audio;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.upload.UploadSelectionAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;

@ItemTypes(
        {
                @ItemType(layoutRes = R.layout.upload_item_audio, holderClass = UploadAudioHolder.class)
        }
)
public class UploadAudioAdapter extends UploadSelectionAdapter {
    public UploadAudioAdapter(Context context) {
        super(context);
    }
}
