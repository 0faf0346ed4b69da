/*
 * Binds ShareChannel items into file_share_channel_item, the single item type declared by the
 * annotation on the adapter. Each row sets its icon from the item's icon resource and its text
 * from the item's title. Data storage and view creation come from BaseRecyclerAdapter.
 */
package com.qihoo.cloudisk.function.thirdshare.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.thirdshare.network.model.ShareChannel;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHolder;

@ItemTypes(@ItemType(layoutRes = R.layout.file_share_channel_item))
public class ShareChannelAdapter extends BaseRecyclerAdapter<ShareChannel> {

    public ShareChannelAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onBindItem(RecyclerViewHolder<?> holder,
            ShareChannel item, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.iv_share_icon);
        TextView textView = (TextView) holder.getView(R.id.share_title);
        imageView.setImageResource(item.getIconRes());
        textView.setText(item.getTitle());
    }
}
