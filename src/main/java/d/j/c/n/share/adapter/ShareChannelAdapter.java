/*
 * Binds share channels into a recycler list: each row uses the single layout declared in the
 * annotation, and binding copies the channel's icon resource and title into that row's image and
 * text views.
 */
package d.j.c.n.share.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.cloud.core.feature.share.api.model.ShareChannel;
import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;

@ItemViews({ @ItemView(layout = R.layout.file_share_channel_item) })
public class ShareChannelAdapter extends MultiTypeAdapter<ShareChannel> {

    public ShareChannelAdapter(Context context) {
        super(context);
    }

    // Position is not used; each row depends only on its ShareChannel item.
    @Override
    public void onBindData(BaseViewHolder<?> viewHolder, final ShareChannel item, final int position) {
        ImageView iconView = viewHolder.getView(R.id.iv_share_icon);
        TextView shareTitle = viewHolder.getView(R.id.share_title);
        iconView.setImageResource(item.getIconRes());
        shareTitle.setText(item.getTitle());
    }

}
