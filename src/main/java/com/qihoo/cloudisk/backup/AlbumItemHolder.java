/*
 * Binds one album row in a selectable album list: a thumbnail loaded with Glide, a formatted album
 * name, a count label and a switch that mirrors the album's selection. Selection state lives in
 * the owning AlbumAdapter, not in the holder, so a recycled holder always reads it back from the
 * adapter when rebound. Toggling the switch, or tapping anywhere on the row, writes the change
 * back to that adapter.
 */
package com.qihoo.cloudisk.backup;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.SwitchButton;

import com.bumptech.glide.Glide;
import app.backup.media.MediaItemInfo;
import app.backup.media.AlbumNameFormatter;
import app.album.AlbumAdapter;
import app.common.recycler.BaseViewHolder;

import java.util.Locale;

public class AlbumItemHolder extends BaseViewHolder<MediaItemInfo> {

    /**
     * These initializers run after BaseViewHolder's constructor has finished, so the views are
     * looked up from the already assigned item view.
     */
    private ImageView mAlbumThumbnail = (ImageView) getView(R.id.album_thumbnail);
    private TextView mAlbumName = (TextView) getView(R.id.album_name);
    private TextView mImageCount = (TextView) getView(R.id.album_image_count);
    private SwitchButton mEditButton = (SwitchButton) getView(R.id.edit_button);

    public AlbumItemHolder(View itemView) {
        super(itemView);
    }

    private String getImageCountText(MediaItemInfo albumInfo) {
        // The number shown is the item's sortIndex, formatted with the default locale.
        return String.format(Locale.getDefault(), "总数: %d", albumInfo.sortIndex);
    }

    private void loadAlbumThumbnail(MediaItemInfo albumInfo) {
        String thumbnailUri;
        try {
            // Any exception here falls back to an empty URI, so binding continues and Glide shows
            // the default image instead.
            thumbnailUri = albumInfo.getThumbnailUri(0);
        } catch (Exception e) {
            thumbnailUri = "";
        }
        Glide.with(itemView.getContext()).load(thumbnailUri)
                .placeholder(R.drawable.img_default)
                .error(R.drawable.img_default)
                .into(mAlbumThumbnail);
    }

    /**
     * These three selection helpers only act when the adapter is an AlbumAdapter; otherwise check
     * and uncheck do nothing and isChecked reports false.
     */
    public void check(MediaItemInfo item) {
        if (mAdapter instanceof AlbumAdapter) {
            ((AlbumAdapter) mAdapter).selectItem(item);
        }
    }

    public boolean isChecked(MediaItemInfo item) {
        if (mAdapter instanceof AlbumAdapter) {
            return ((AlbumAdapter) mAdapter).isSelected(item);
        }
        return false;
    }

    public void uncheck(MediaItemInfo item) {
        if (mAdapter instanceof AlbumAdapter) {
            ((AlbumAdapter) mAdapter).deselectItem(item);
        }
    }

    @Override
    public void setData(final MediaItemInfo item, int position) {
        loadAlbumThumbnail(item);
        mAlbumName.setText(AlbumNameFormatter.formatName(itemView.getContext(), item));
        mImageCount.setText(getImageCountText(item));
        // Clearing the old listener first keeps restoring the state of a recycled view from
        // selecting or deselecting the previously bound item.
        mEditButton.setOnCheckedChangeListener(null);
        mEditButton.setCheckedImmediatelyNoEvent(isChecked(item));
        mEditButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    check(item);
                } else {
                    uncheck(item);
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row toggles the switch, which fires the listener above and updates
                // the adapter's selection.
                mEditButton.performClick();
            }
        });
    }
}
