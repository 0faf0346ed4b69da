/*
 * A tab item that inflates tab_view into itself and exposes its title, icon, indicator and count
 * badge. The indicator starts hidden. Only the constructor that takes an AttributeSet exists.
 */
package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

/**
 * TabWidget
 */
public class TabView extends RelativeLayout {

    public View indicatorView;

    public TextView titleView;
    public ImageView iconView;
    public TextView countView;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the inflated children directly to this view, so the findViewById calls below
        // resolve them.
        inflate(getContext(), R.layout.tab_view, this);
        // 初始化控件
        this.titleView = (TextView) findViewById(R.id.tab_title);
        this.iconView = (ImageView) findViewById(R.id.tab_icon);
        this.indicatorView = findViewById(R.id.tab_indicator);
        this.countView = (TextView) findViewById(R.id.tab_count_indicator);
        // hide indicatorView
        this.hideIndicator();
    }

    public void hideIndicator() {
        // GONE leaves no space; callers reach the view through getIndicatorView to show it again.
        this.indicatorView.setVisibility(View.GONE);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public View getIndicatorView() {
        return indicatorView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setCountIndicator(long count) {
        // Counts above 99 read "99+", 1 to 99 are shown as they are, and 0 or negatives clear the
        // badge and hide it. For example, 150 shows "99+", 5 shows "5" and 0 hides the badge.
        if (count > 99) {
            countView.setText("99+");
            countView.setVisibility(VISIBLE);
        } else if (count > 0) {
            countView.setText(String.valueOf(count));
            countView.setVisibility(VISIBLE);
        } else {
            countView.setText("");
            countView.setVisibility(GONE);
        }
    }

    public void setIcon(int resId) {
        this.iconView.setImageResource(resId);
    }

    public void setTitle(int resId) {
        // Resource-id overload; setTitle(String) takes literal text.
        this.titleView.setText(resId);
    }

    public void setIcon(Drawable drawable) {
        this.iconView.setImageDrawable(drawable);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
