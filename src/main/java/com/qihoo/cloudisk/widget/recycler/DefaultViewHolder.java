/*
 * Holder that draws nothing: setData ignores its data and leaves the inflated row as is.
 */
package com.qihoo.cloudisk.widget.recycler;

import android.view.View;

final public class DefaultViewHolder extends RecyclerViewHolder<Object> {
    public DefaultViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(Object data, int position) {

    }
}
