/*
 * Binds a string to a clickable text button; a click calls notifyButtonClick on the owning adapter
 * when it is a PermissionEditAdapter.
 */
package com.qihoo.cloudisk.permission.edit;

import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.permission.edit.PermissionEditAdapter;
import app.widget.list.ViewHolder;

public class PermissionEditButtonHolder extends ViewHolder<String> {

    private TextView mTextView;

    public PermissionEditButtonHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) getView(R.id.text_view);
    }

    private void openEditPermissionActivity() {
        // Any other adapter type makes the click a no-op.
        if (mAdapter instanceof PermissionEditAdapter) {
            ((PermissionEditAdapter) mAdapter).notifyButtonClick();
        }
    }

    @Override
    public void setData(String text, final int pos) {
        mTextView.setText(text);
        mTextView.setClickable(true);
        // The listener is replaced on every bind, so a reused holder never keeps an earlier row's
        // handler.
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditPermissionActivity();
            }
        });
    }
}
