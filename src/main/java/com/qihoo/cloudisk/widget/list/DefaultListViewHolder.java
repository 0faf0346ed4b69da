/*
 * A view holder whose setData ignores its data, for list rows needing no binding.
 */
package com.qihoo.cloudisk.widget.list;

import android.view.View;

import app.widget.list.ViewHolder;

public final class DefaultListViewHolder extends ViewHolder<Object> {
  public DefaultListViewHolder(View itemView) {
    super(itemView);
  }

  @Override public void setData(Object data, int position) {
    // nothing to do
  }
}
