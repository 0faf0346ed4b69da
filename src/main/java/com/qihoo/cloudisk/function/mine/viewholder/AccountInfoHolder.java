/*
 * Renders the account header row of the menu list from the current session held by AccountManager;
 * the bound config supplies only one click listener. setData fills the name, the membership
 * deadline text and its color, the avatar and VIP icon, the renew/buy button and the switch-space
 * button. getExpireTime and refreshLeftButton are helpers that setData calls. The constructor
 * adjusts the layout once on API 22 and below, before any binding.
 */
package com.qihoo.cloudisk.function.mine.viewholder;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;

import app.core2.DisplayUtils;
import weltatro.account.model.EnterpriseInfo;
import weltatro.account.model.PayInfo;
import weltatro.account.model.UserDetail;
import weltatro.account.model.VipStatus;
import weltatro.account.model.WeltatroUser;
import app.cloud.client.feature.account.AccountManager;
import app.common.dialog.DateFormats;
import app.ui.menu.MenuItemConfig;
import app.common.recycler.BaseViewHolder;
import com.bumptech.glide.Glide;

import java.util.Date;

/**
 * 头像旁边的个人信息界面
 */
public class AccountInfoHolder extends BaseViewHolder<MenuItemConfig> {
    public AccountInfoHolder(View itemView) {
        super(itemView);

        // 小于6.0版本，UI修复
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            View view = itemView.findViewById(R.id.btnSwitchSpace);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.topMargin = DisplayUtils.dpToPx(itemView.getContext(), 10);
            view.setLayoutParams(lp);

            ViewGroup.LayoutParams itemParams = itemView.getLayoutParams();
            // Fixes the whole row at 150dp whatever its content.
            itemParams.height = DisplayUtils.dpToPx(itemView.getContext(), 150);
            itemView.setLayoutParams(itemParams);
        }
    }

    /**
     * Builds the deadline text from the enterprise pay info. It returns an empty string when the
     * account info or its pay info is missing, which clears the deadline label.
     */
    private String getExpireTime() {
        PayInfo payInfo = null;
        EnterpriseInfo ee = AccountManager.getInstance().getAccountInfo();
        if (ee != null) {
            payInfo = ee.getPayInfo();
        }
        if (payInfo == null) {
            return "";
        }
        int strId;
        VipStatus status = AccountManager.getInstance().getVipStatus();
        if (status == VipStatus.EXPIRED) {
            // Expired members get the expire_time2 wording and every other status gets
            // expire_time1. Both are filled with the formatted date.
            strId = R.string.expire_time2;
        } else {
            strId = R.string.expire_time1;
        }
        // The stored expiry is treated as seconds and multiplied by 1000L before building the
        // Date. The long literal makes the product a long, so 1,700,000,000 becomes
        // 1,700,000,000,000 ms without int overflow.
        return getItemView().getContext().getString(strId, DateFormats.dateFormat.format(new Date(payInfo.getExpire() * 1000L)));
    }

    private void refreshLeftButton(UserDetail userUtils) {
        // A null detail leaves the button as it was.
        if (userUtils == null) {
            return;
        }

        // 切换子账号的开关打开时才可切换空间
        if (!userUtils.isSwitchOn()) {
            setText(R.id.btnSwitchSpace, "");
            itemView.findViewById(R.id.btnSwitchSpace).setEnabled(false);
        } else {
            setText(R.id.btnSwitchSpace, itemView.getContext().getString(R.string.mine_switch_account));
            itemView.findViewById(R.id.btnSwitchSpace).setEnabled(true);
        }
    }

    @Override
    public void setData(MenuItemConfig data, int position) {
        // All displayed state comes from the session. Without a session or a user detail, only the
        // click listeners below are set, and the texts keep whatever they held.
        WeltatroUser user = AccountManager.getInstance().getSession();
        if (user != null && user.getUserDetail() != null) {
            UserDetail userDetail = user.getUserDetail();
            setText(R.id.selfinfo_userName, user.getFormattedName());
            VipStatus status = AccountManager.getInstance().getVipStatus();
            boolean isNotVip = status == VipStatus.NOT_VIP;
            boolean isPartVip = AccountManager.getInstance().isTrialUsed();
            // Non-members and accounts where isTrialUsed is true both get the not-bought text in
            // the fixed color. Only the remaining statuses show an expiry date.
            if (isNotVip || isPartVip) {
                setTextColor(R.id.selfinfo_deadline, Color.parseColor("#868B99"));
                setText(R.id.selfinfo_deadline, itemView.getContext().getString(R.string.mine_not_buy));
            } else {
                // Among those remaining statuses, an expired status turns the date red.
                if (status == VipStatus.EXPIRED) {
                    setTextColor(R.id.selfinfo_deadline, itemView.getContext().getResources().getColor(R.color.red));
                } else {
                    setTextColor(R.id.selfinfo_deadline, Color.parseColor("#868B99"));
                }
                setText(R.id.selfinfo_deadline, getExpireTime());
            }
            ImageView selfinfo_avatar = (ImageView) getView(R.id.selfinfo_avatar);
            ImageView icVip = (ImageView) getView(R.id.icVip);
            Glide.with(itemView.getContext()).load(userDetail.imageUrl).into(selfinfo_avatar);
            Glide.with(itemView.getContext()).load(userDetail.vipIcon).into(icVip);
            if (TextUtils.isEmpty(userDetail.vipIcon)) {
                icVip.setVisibility(View.GONE);
            } else {
                icVip.setVisibility(View.VISIBLE);
            }
            View selfinfo_renew = getView(R.id.selfinfo_renew);
            // The renew/buy button is shown only for admins.
            if (userDetail.admin) {
                selfinfo_renew.setVisibility(View.VISIBLE);
                // 有效会员显示续费文案，其余显示开通文案
                boolean renewable = false;
                // Only VALID_TOP_VIP and VALID_NORMAL count as renewable; any other status shows
                // the buy wording.
                if (status == VipStatus.VALID_TOP_VIP || status == VipStatus.VALID_NORMAL) {
                    renewable = true;
                }
                setText(R.id.selfinfo_renew, itemView.getContext().getString(renewable ? R.string.renewal : R.string.mine_buy));
            } else {
                selfinfo_renew.setVisibility(View.GONE);
            }

            refreshLeftButton(userDetail);
            // This runs after the vipIcon check above, so the admin flag alone decides the icon's
            // final visibility.
            if (userDetail.admin) {
                getView(R.id.icVip).setVisibility(View.VISIBLE);
            } else {
                getView(R.id.icVip).setVisibility(View.GONE);
            }
        }

        // These are set even without a session. All three views share the config's single
        // listener.
        setViewOnClickListener(R.id.selfinfo_renew, data.getClickListener());
        setViewOnClickListener(R.id.btnSwitchSpace, data.getClickListener());
        setViewOnClickListener(R.id.btnSetting, data.getClickListener());
    }
}
