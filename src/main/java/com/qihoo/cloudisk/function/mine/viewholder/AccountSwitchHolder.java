/*
 * Binds the Wi-Fi-only switch row. The switch shows the is_only_use_wifi value from the session's
 * AppSettings, defaulting to on when unset, and each toggle writes the new value back before
 * acting on the current network type. Turning it on while not on Wi-Fi starts four GlobalManager
 * components. Turning it off while not on Wi-Fi shows a toast naming the network.
 */
package com.qihoo.cloudisk.function.mine.viewholder;

import android.view.View;
import android.widget.CompoundButton;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.widget.SwitchButton;

import app.ui.menu.MenuItemConfig;
import app.backup.AppSettings;
import app.common.dialog.ToastUtils;
import app.manager.GlobalManager;
import app.common.recycler.BaseViewHolder;

/**
 * 引入WIFI备份文件配置项
 */
public class AccountSwitchHolder extends BaseViewHolder<MenuItemConfig> {
    public AccountSwitchHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(MenuItemConfig data, int position) {
        if (data.getResId() > 0) {
            setImageView(R.id.label_img, data.getResId());
            setVisible(R.id.label_img, View.VISIBLE);
        } else {
            setVisible(R.id.label_img, View.GONE);
        }

        // The title is set from sortOrder even when it is zero, unlike the general menu row.
        setText(R.id.more_title, data.getSortOrder());

        SwitchButton switchButton = (SwitchButton) getView(R.id.mine_right_switch_btn);

        final AppSettings settings = GlobalManager.getSession().settings;

        // 本地不存在标识记录时默认为打开
        switchButton.setCheckedImmediately(settings.getBoolean("is_only_use_wifi", true));

        // A new listener replaces the previous one on every bind.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is stored before the network check, so it persists whether or not
                // anything is started.
                settings.putBoolean("is_only_use_wifi", isChecked);

                String net = NetworkMonitor.currentDetailedNetworkType();
                if (isChecked) {
                    // Anything other than the exact string "wifi" counts as not Wi-Fi, including a
                    // null network type.
                    if (!"wifi".equals(net)) {
                        GlobalManager.getInstance().getLegacyStore().start();
                        GlobalManager.getInstance().getLegacyTaskA().start();
                        GlobalManager.getInstance().getNetworkTaskB().start();
                        GlobalManager.getInstance().getNetworkTaskA().start();
                    }
                } else {
                    // 关闭仅WiFi且当前不是WiFi时给出提示
                    if (!"wifi".equals(net)) {
                        ToastUtils.showText(mAdapter.getContext(), mAdapter.getContext().getString(R.string.setting_network_setting, net));
                    }
                }
            }
        });
    }
}
