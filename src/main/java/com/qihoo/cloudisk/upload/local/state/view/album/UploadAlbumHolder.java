/*
 * A row holder for one album. On each bind it loads a thumbnail with Glide, sets the display name
 * and a count text, sets a click listener that passes the album to an AlbumListAdapter, and picks
 * a divider by the row's position in the adapter.
 */
package com.qihoo.cloudisk.upload.local.state.view.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import app.backup.media.AlbumNameFormatter;
import app.backup.media.MediaItemInfo;
import app.common.recycler.BaseViewHolder;
import app.upload.select.album.AlbumListAdapter;

import java.util.Locale;

public class UploadAlbumHolder extends BaseViewHolder<MediaItemInfo> {
    private ImageView mAlbumThumbnail;
    private TextView mAlbumName;
    private TextView mImageCount;
    private View mDividerShort;
    private View mDividerLong;

    public UploadAlbumHolder(View view) {
        super(view);
        mAlbumThumbnail = (ImageView) getView(R.id.album_thumbnail);
        mAlbumName = (TextView) getView(R.id.album_name);
        mImageCount = (TextView) getView(R.id.album_image_count);
        mDividerShort = getView(R.id.divider_short);
        mDividerLong = getView(R.id.divider_long);
    }

    private String getImageCountText(MediaItemInfo item) {
        // The count comes from sortIndex, formatted in the default locale; for example 12 gives
        // "12张".
        return String.format(Locale.getDefault(), "%d张", Integer.valueOf(item.sortIndex));
    }

    private void loadAlbumThumbnail(MediaItemInfo item) {
        // If getThumbnailUri throws, the exception is dropped, path keeps this initial value, and
        // the Glide load still runs with the default placeholder and error drawable.
        String path = "";
        try {
            path = item.getThumbnailUri(0);
        } catch (Exception ignored) {
        }
        RequestBuilder<Drawable> loadOptions = Glide.with(itemView.getContext()).load(path).centerCrop();
        loadOptions.placeholder(R.drawable.img_default);
        loadOptions.error(R.drawable.img_default);
        loadOptions.into(mAlbumThumbnail);
    }

    // The last item shows the long divider, all others the short one.
    private void showDividerLine(int position) {
        // With 5 items, position 4 gets the long divider and positions 0 to 3 get the short one.
        if (position == mAdapter.getItemCount() - 1) {
            mDividerShort.setVisibility(View.GONE);
            mDividerLong.setVisibility(View.VISIBLE);
        } else {
            mDividerShort.setVisibility(View.VISIBLE);
            mDividerLong.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(final MediaItemInfo item, int position) {
        loadAlbumThumbnail(item);
        // A new listener is set on every bind, so a recycled row always reports the item it shows
        // now.
        getView(R.id.item_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base holder's adapter may be of any type; only an AlbumListAdapter is told
                // about the click.
                if (mAdapter instanceof AlbumListAdapter) {
                    ((AlbumListAdapter) mAdapter).notifyItemClick(item);
                }
            }
        });
        mAlbumName.setText(AlbumNameFormatter.getDisplayName(itemView.getContext(), item));
        mImageCount.setText(getImageCountText(item));
        showDividerLine(position);
    }
}
