/*
 * Shows local picture files as a grid of center-cropped thumbnails, each item using an ImageHolder
 * built from the layout named in the annotation. Binding loads the file's path through Glide and
 * sends taps to the optional OnItemClickListener with the item's position. setItems either
 * replaces the list or adds to it, then refreshes the whole view.
 */
package com.qihoo.cloudisk.feedback;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.common.recycler.MultiTypeAdapter;
import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;

import java.util.List;

/**
 * 图片适配器
 */
@ItemViews(@ItemView(holder = LocalPictureGridAdapter.ImageHolder.class, layout = R.layout.item_local_picture_grid))
public class LocalPictureGridAdapter extends MultiTypeAdapter<LocalFile> {


    /**
     * Optional; while it is null, taps on items do nothing.
     */
    public OnItemClickListener itemClickListener;

    public LocalPictureGridAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final LocalFile localFile, final int position) {
        super.onBindData(baseViewHolder, localFile, position);

        ImageHolder holder = (ImageHolder) baseViewHolder;
        RequestBuilder<Drawable> request = Glide.with(this.getContext()).load(localFile.getPath());
        request.centerCrop();
        request.into(holder.imageview);
        // The listener is read at tap time, so one set after binding still gets clicks; the
        // position passed is the one captured when the item was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnItemClickListener listener = LocalPictureGridAdapter.this.itemClickListener;
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });

    }


    /**
     * Passing null stops click callbacks.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * When append is false, the old items are cleared first. A null or empty list adds nothing.
     * notifyDataSetChanged() is called in every case.
     */
    public void setItems(List<LocalFile> items, boolean append) {
        if (!append) {
            clearItems();
        }
        if (null != items && items.size() > 0) {
            addAllItems(items);
        }
        notifyDataSetChanged();
    }


    /**
     * Finds the thumbnail view once when built; setData stays empty because onBindData does all
     * the binding.
     */
    public static class ImageHolder extends BaseViewHolder {
        public ImageView imageview;

        public ImageHolder(View itemView) {
            super(itemView);
            this.imageview = (ImageView) itemView.findViewById(R.id.iv_image);
        }

        @Override
        public void setData(Object to, int position) {
        }
    }

    /**
     * position is the adapter position the tapped item had when it was bound.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

}
