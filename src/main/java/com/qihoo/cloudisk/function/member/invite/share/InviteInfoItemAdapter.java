/*
 * Shows a list of title/value text pairs, one share_detail_item row per InviteInfoItem. onBindData
 * runs the base binding and then gives each holder a reference to this adapter. InfoHolder.setData
 * needs that reference to reach a Context and compare the row's title with a localized string.
 */
package com.qihoo.cloudisk.function.member.invite.share;

import android.content.Context;
import android.view.View;

import com.qihoo.cloudisk.R;

import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;

@ItemViews(
  @ItemView(holder = InviteInfoItemAdapter.InfoHolder.class, layout = R.layout.share_detail_item)
)
public class InviteInfoItemAdapter extends MultiTypeAdapter<InviteInfoItemAdapter.InviteInfoItem> {

  public InviteInfoItemAdapter(Context context) {
    super(context);
  }

  @Override
  public void onBindData(BaseViewHolder<?> holder, InviteInfoItem data, int pos) {
    super.onBindData(holder, data, pos);
    // Gives the holder a way back to this adapter, because setData reaches the Context through
    // mAdapter to resolve the string it compares titles against.
    holder.setAdapter(this);
  }

  public static class InfoHolder extends BaseViewHolder<InviteInfoItem> {

    public InfoHolder(View itemView) {
      super(itemView);
    }

    @Override
    public void setData(InviteInfoItem item, int position) {
      setText(R.id.tv_info, item.title);
      // The available space entry is shown with a gigabyte suffix
      if (item.title.equals(mAdapter.getContext().getString(R.string.can_use_space))) {
        setText(R.id.tv_content, item.value + "G");
      } else {
        setText(R.id.tv_content, item.value);
      }
    }
  }

  public static class InviteInfoItem {

    public String value;
    public String title;

    /**
     * The first argument becomes title and the second becomes value, so callers pass the label
     * before the displayed text.
     */
    public InviteInfoItem(String title, String info) {
      this.value = info;
      this.title = title;
    }
  }
}
