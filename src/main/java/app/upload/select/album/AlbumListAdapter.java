/*
 * Recycler adapter that shows album entries with the one holder and layout declared in the
 * ItemViews annotation, and forwards item clicks to an optional listener.
 */
package app.upload.select.album;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.upload.local.state.view.album.UploadAlbumHolder;

import app.backup.media.MediaItemInfo;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;

import java.util.List;

@ItemViews(@ItemView(
		holder = UploadAlbumHolder.class,
		layout = R.layout.upload_album_item))
public class AlbumListAdapter extends MultiTypeAdapter<MediaItemInfo> {
	public ItemClickListener itemClickListener;

	public AlbumListAdapter(Context context) {
		super(context);
	}

	/**
	 * Does nothing while no listener is set.
	 */
	public void notifyItemClick(MediaItemInfo data) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(data);
		}
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Replaces the content instead of appending to it, then refreshes every row.
	 */
	public void setAlbums(List<MediaItemInfo> result) {
		clearItems();
		addAllItems(result);
		notifyDataSetChanged();
	}

	public interface ItemClickListener {
		void onItemClick(MediaItemInfo data);
	}
}
