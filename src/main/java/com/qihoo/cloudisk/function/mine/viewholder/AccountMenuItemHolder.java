/*
 * Binds a general settings row from a MenuItemConfig, where each config field fills or toggles one
 * view: the icon, title, reminder, right-side view, new and red-dot markers, subtitle and
 * background. setLeftIcon runs after the resource-icon step, so a non-empty label image replaces
 * that icon.
 */
package com.qihoo.cloudisk.function.mine.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import app.ui.menu.MenuItemConfig;
import app.common.recycler.BaseViewHolder;

/**
 * 普通设置项
 */
public class AccountMenuItemHolder extends BaseViewHolder<MenuItemConfig> {
    public AccountMenuItemHolder(View itemView) {
        super(itemView);
    }

    /**
     * Treats the label as an image source for Glide and shows the icon only when the label is
     * non-empty. An empty label leaves the icon as setData left it.
     */
    public void setLeftIcon(MenuItemConfig newData) {
        if (!TextUtils.isEmpty(newData.getLabel())) {
            Glide.with(mAdapter.getContext()).load(newData.getLabel()).into((ImageView) getView(R.id.label_img));
            setVisible(R.id.label_img, View.VISIBLE);
        }
    }

    @Override
    public void setData(MenuItemConfig data, int position) {
        // A positive resource id is shown as the placeholder of a Glide request into the icon
        // view. Zero or a negative id hides the icon unless a label image follows.
        if (data.getResId() > 0) {
            setVisible(R.id.label_img, View.VISIBLE);
            RequestBuilder<Drawable> glide = Glide.with(mAdapter.getContext()).load("");
            glide.placeholder(data.getResId());
            glide.into((ImageView) getView(R.id.label_img));
        } else {
            setVisible(R.id.label_img, View.GONE);
        }

        setLeftIcon(data);

        // A positive sortOrder is passed to setText for the title. Otherwise the summary is used,
        // and when both are absent the title is not touched.
        if (data.getSortOrder() > 0) {
            setText(R.id.more_title, data.getSortOrder());
        } else {
            if (!TextUtils.isEmpty(data.getSummary())) {
                setText(R.id.more_title, data.getSummary());
            }
        }
        // 提醒文本
        if (!TextUtils.isEmpty(data.getSubtitle())) {
            setVisible(R.id.mine_reminder, View.VISIBLE);
            setHtml(R.id.mine_reminder, data.getSubtitle());
        } else {
            // INVISIBLE keeps the reminder's space in the row.
            setVisible(R.id.mine_reminder, View.INVISIBLE);
        }
        setOnItemClickListener(data.getClickListener());

        // 是否隐藏右侧视图
        if (data.isChecked()) {
            setVisible(R.id.mine_right_view, View.GONE);
        } else {
            setVisible(R.id.mine_right_view, View.VISIBLE);
        }
        // 是否显示新消息提醒
        if (data.isEnabled()) {
            setVisible(R.id.new_remainder, View.VISIBLE);
        } else {
            setVisible(R.id.new_remainder, View.GONE);
        }

        // 是否显示红点提醒
        if (data.isVisible()) {
            setVisible(R.id.iv_red_dot_reminder, View.VISIBLE);
        } else {
            setVisible(R.id.iv_red_dot_reminder, View.GONE);
        }

        // sub body
        if (!TextUtils.isEmpty(data.getHint())) {
            setVisible(R.id.tv_sub_title, View.VISIBLE);
            setText(R.id.tv_sub_title, data.getHint());
            setTextColor(R.id.tv_sub_title, data.getHintColor());
        } else {
            setVisible(R.id.tv_sub_title, View.GONE);
        }
        // 设置自定义背景
        if (data.type != 0) {
            itemView.setBackgroundResource(data.type);
        }
    }
}
