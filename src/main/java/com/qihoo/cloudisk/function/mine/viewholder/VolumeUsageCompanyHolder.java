/*
 * Shows enterprise storage usage: a label with used and total size, a progress bar, and an expand
 * button that is visible only to admins with a valid membership. Data comes from AccountManager's
 * account info and settings. If either is null, the method returns before touching any view,
 * leaving the row as it was previously bound.
 */
package com.qihoo.cloudisk.function.mine.viewholder;

import android.view.View;
import android.widget.ProgressBar;

import com.qihoo.cloudisk.R;

import weltatro.account.model.EnterpriseInfo;
import weltatro.account.model.UserDetail;
import weltatro.account.model.VipStatus;
import app.ui.menu.MenuItemConfig;
import app.common.util.SizeFormatter;
import app.common.recycler.BaseViewHolder;
import app.cloud.client.feature.account.AccountManager;

/**
 * 容量扩展
 */
public class VolumeUsageCompanyHolder extends BaseViewHolder<MenuItemConfig> {
    public VolumeUsageCompanyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(MenuItemConfig data, int position) {
        EnterpriseInfo ee = AccountManager.getInstance().getAccountInfo();
        UserDetail userUtils = AccountManager.getInstance().getSettings();
        if (userUtils == null) {
            return;
        }
        if (ee == null) {
            return;
        }

        long usedSize = ee.getUsedSize();
        long totalSize = ee.getTotalSize();
        // 使用量超过总量时使用提醒文案
        int strId = usedSize > totalSize ? R.string.usage_percent_alert : R.string.usage_percent;
        String string = itemView.getContext().getResources().getString(strId, SizeFormatter.formatFileSize(usedSize), SizeFormatter.formatFileSize(totalSize));
        VipStatus status = AccountManager.getInstance().getVipStatus();
        setHtml(R.id.tv_size_info, "企业容量：" + string);
        // The percentage is rounded up: 300 of 1000 gives 30, and 1 of 1000 gives 0.1 rounded up
        // to 1, so any usage shows on the bar.
        int pro = (int) Math.ceil((usedSize * 1.0 / totalSize) * 100);
        ((ProgressBar) getView(R.id.pb_size_info)).setProgress(pro);

        View view = getView(R.id.tv_expand);
        if (userUtils.admin && (status == VipStatus.VALID_NORMAL || status == VipStatus.VALID_TOP_VIP)) {
            view.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space so the layout does not shift.
            view.setVisibility(View.INVISIBLE);
        }
        setViewOnClickListener(R.id.tv_expand, data.getClickListener());

        // 设置自定义背景
        if (data.type != 0) {
            itemView.setBackgroundResource(data.type);
        }
    }
}
