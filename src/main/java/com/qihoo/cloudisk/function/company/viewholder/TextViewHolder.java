/*
 * Binds a plain string to a row whose item view is itself a TextView; the cast in setData depends
 * on that layout.
 */
package com.qihoo.cloudisk.function.company.viewholder;

import android.view.View;
import android.widget.TextView;

import app.common.recycler.BaseViewHolder;

public class TextViewHolder extends BaseViewHolder<String> {
    public TextViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(String data, int position) {
        ((TextView)getItemView()).setText(data);
    }
}
