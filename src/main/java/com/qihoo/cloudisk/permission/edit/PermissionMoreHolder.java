/*
 * Grid cell holder that shows a given string as plain text, with no click handling of its own.
 */
package com.qihoo.cloudisk.permission.edit;

import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.widget.list.ViewHolder;

public class PermissionMoreHolder extends ViewHolder<String> {

    private TextView mTextView;

    public PermissionMoreHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) getView(R.id.text_view);
    }

    @Override
    public void setData(String text, final int pos) {
        mTextView.setText(text);
    }
}
