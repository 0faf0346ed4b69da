/*
 * Binds MenuItem entries into share_view_item rows, each showing the item's text beside its icon
 * resource; all the adapter adds is the layout registration and the ShareHolder binding.
 */
package com.qihoo.cloudisk.function.member.invite.share;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;
import app.location.model.MenuItem;

@ItemViews(
  @ItemView(holder = ShareAdapter.ShareHolder.class, layout = R.layout.share_view_item)
)
public class ShareAdapter extends MultiTypeAdapter<MenuItem> {

  public ShareAdapter(Context context) {
    super(context);
  }

  public static class ShareHolder extends BaseViewHolder<MenuItem> {

    public ShareHolder(View itemView) {
      super(itemView);
    }

    /**
     * Both views are looked up and set from the same MenuItem on every bind, so a reused row shows
     * the current item's label and icon.
     */
    @Override public void setData(MenuItem item, int position) {
      ImageView icon = (ImageView) getView(R.id.iv_share_icon);
      TextView name = (TextView) getView(R.id.tv_share_name);
      name.setText(item.getText());
      icon.setImageResource(item.getIconRes());
    }
  }
}
