/*
 * Shows one permission entry's name in a grid cell, falling back to the account's enterprise name
 * when the entry has no name.
 */
package com.qihoo.cloudisk.permission.edit;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.cloud.client.feature.account.AccountManager;
import app.department.model.PermissionInfo;
import app.widget.list.ViewHolder;

public class PermissionEditHolder extends ViewHolder<PermissionInfo.Named> {

    private TextView mTextView;

    public PermissionEditHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) getView(R.id.text_view);
    }

    /**
     * Any exception while reading the account info, or a null name, yields an empty string, so the
     * cell shows blank text instead of failing.
     */
    private String getEnterpriseName() {
        String name = "";
        try {
            name = AccountManager.getInstance().getAccountInfo().getEnterpriseName();
            if (name == null) {
                name = "";
            }
        } catch (Exception e) {
        }
        return name;
    }

    private String getName(PermissionInfo.Named named) {
        String name = named.getName();
        // A null or empty entry name uses the enterprise name instead.
        return TextUtils.isEmpty(name) ? getEnterpriseName() : name;
    }

    @Override
    public void setData(PermissionInfo.Named named, final int pos) {
        mTextView.setText(getName(named));
    }
}
