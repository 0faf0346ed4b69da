/*
 * Shows the user's personal storage usage from AccountManager's UserDetail: a label with formatted
 * used and total sizes, a rounded-up progress bar and an expand button. The button is visible only
 * for personal-only accounts whose user is an admin with a valid membership; otherwise it is
 * hidden but keeps its space. A missing user detail returns before any view changes.
 */
package com.qihoo.cloudisk.function.mine.viewholder;

import android.view.View;
import android.widget.ProgressBar;

import com.qihoo.cloudisk.R;

import weltatro.account.model.UserDetail;
import weltatro.account.model.VipStatus;
import app.ui.menu.MenuItemConfig;
import app.common.util.SizeFormatter;
import app.common.recycler.BaseViewHolder;
import app.cloud.client.feature.account.AccountManager;

/**
 * 容量扩展展示(个人)
 */
public class VolumeUsagePersonalHolder extends BaseViewHolder<MenuItemConfig> {
    public VolumeUsagePersonalHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(MenuItemConfig data, int position) {
        UserDetail userDetail = AccountManager.getInstance().getSettings();
        // 没有用户信息时不显示
        if (userDetail == null) {
            return;
        }
        long usedSize = userDetail.usedSize;
        long totalSize = userDetail.totalSize;
        // 使用量超过总量时使用提醒文案
        int strId = usedSize > totalSize ? R.string.usage_percent_alert : R.string.usage_percent;
        String string = itemView.getContext().getResources().getString(strId, SizeFormatter.formatFileSize(usedSize), SizeFormatter.formatFileSize(totalSize));
        VipStatus status = AccountManager.getInstance().getVipStatus();
        setHtml(R.id.tv_size_info, "个人容量：" + string);
        // Rounds up, so 1 of 1000 yields 0.1 and shows as 1 percent, while 250 of 1000 shows 25.
        int pro = (int) Math.ceil((usedSize * 1.0 / totalSize) * 100);
        ((ProgressBar) getView(R.id.pb_size_info)).setProgress(pro);
        // 扩容按钮的控制，不是个人容量时隐藏
        View view = getView(R.id.tv_expand);
        if (!userDetail.isPersonalOnly()) {
            // 使用INVISIBLE以保留位置
            view.setVisibility(View.INVISIBLE);
        } else {
            // Only VALID_NORMAL and VALID_TOP_VIP count as valid here; every other status hides
            // the button.
            if (userDetail.admin && (status == VipStatus.VALID_NORMAL || status == VipStatus.VALID_TOP_VIP)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
        // The listener is set whatever the button's visibility.
        setViewOnClickListener(R.id.tv_expand, data.getClickListener());

        // 设置自定义背景
        if (data.type != 0) {
            // A zero type leaves the background as it is.
            itemView.setBackgroundResource(data.type);
        }
    }
}
