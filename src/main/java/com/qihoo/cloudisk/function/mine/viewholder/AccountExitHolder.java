/*
 * Binds the logout row of the menu list; its only work is wiring the logout button to the click
 * listener carried by the row's menu config.
 */
package com.qihoo.cloudisk.function.mine.viewholder;

import android.view.View;

import com.qihoo.cloudisk.R;

import app.ui.menu.MenuItemConfig;
import app.common.recycler.BaseViewHolder;

/**
 * 退出登录
 */
public class AccountExitHolder extends BaseViewHolder<MenuItemConfig> {
    public AccountExitHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(MenuItemConfig data, int position) {
        setViewOnClickListener(R.id.mine_logout_btn, data.getClickListener());
    }
}
