/*
 * Recycler adapter that lists albums with one item layout and holder type and passes item clicks
 * to a single optional listener.
 */
package com.qihoo.cloudisk.upload.local.state.view.album;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.backup.AlbumModel;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;

import java.util.List;

@ItemTypes(@ItemType(layoutRes = R.layout.upload_album_item,
        holderClass = UploadAlbumHolder.class))
public class AlbumAdapter extends BaseRecyclerAdapter<AlbumModel> {
    private OnItemClickListener listener;

    public AlbumAdapter(Context context) {
        super(context);
    }

    /**
     * Clearing before adding makes repeated calls replace the list rather than append, and then
     * every row is redrawn.
     */
    public void setAlbums(List<AlbumModel> albums) {
        this.clearItems();
        this.addAll(albums);
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clicks are dropped silently while no listener is set.
     */
    public void dispatchClick(AlbumModel model) {
        if (listener != null) {
            listener.onItemClick(model);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(AlbumModel item);
    }

}
