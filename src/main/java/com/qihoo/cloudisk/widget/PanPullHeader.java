/*
 * A pull-to-refresh header for SmoothRefreshLayout, built from an inflated layout with a level
 * icon, an animated loading icon and a state label. As the pull position changes, it maps the
 * pulled distance to a drawable level and swaps the two icons by status. Lifecycle callbacks set
 * the label and the pullingDown flag: prepare sets 下拉刷新 and true, begin sets 正在加载, finger up
 * clears the flag, and complete blanks the label.
 */
package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import me.dkzwm.widget.srl.extra.IRefreshView;
import me.dkzwm.widget.srl.indicator.IIndicator;
import me.dkzwm.widget.srl.util.PixelUtl;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public class PanPullHeader extends FrameLayout implements IRefreshView<IIndicator> {

    public final ImageView levelIcon;
    public final LevelListDrawable levelDrawable;
    public final ImageView loadingIcon;
    public final TextView stateText;
    public boolean pullingDown;

    public PanPullHeader(Context context) {
        this(context, null);
    }

    public PanPullHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanPullHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_pull_header, this, false);
        addView(view);
        levelIcon = view.findViewById(R.id.pull_level);
        loadingIcon = view.findViewById(R.id.pull_loading);
        stateText = view.findViewById(R.id.tv_pull_state);
        // These casts require the layout's drawables to be a LevelListDrawable and an
        // AnimationDrawable; the animation is started once here and keeps running while only its
        // icon's visibility changes.
        levelDrawable = (LevelListDrawable) levelIcon.getDrawable();
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
        animationDrawable.start();

    }

    @Override
    public void onRefreshPositionChanged(SmoothRefreshLayout layout, byte status, IIndicator indicator) {
        int currentPos = indicator.getCurrentPos();
        int headerHeight = this.getHeight();
        // Example with a header height of 100: position 80 gives level 0; position 150 while
        // pulling gives fraction 1.5, percent 0.5 and level (int)6.5 = 6; position 150 after
        // finger up, or 250 at any time, gives level 13.
        float fraction = 1f * currentPos / headerHeight;
        // 超过一倍头部高度后，仅在下拉过程中按比例显示，否则直接显示满级
        float percent = fraction <= 1 ? 0f : (fraction > 2 || !pullingDown ? 1f : fraction - 1);
        int level = (int) (percent * 13);
        levelDrawable.setLevel(level);
        // Status 3 shows the spinning loading icon in place of the level icon.
        if (status == 3) {
            levelIcon.setVisibility(INVISIBLE);
            loadingIcon.setVisibility(VISIBLE);
        } else {
            levelIcon.setVisibility(VISIBLE);
            loadingIcon.setVisibility(INVISIBLE);
        }

        int offsetToRefresh = indicator.getOffsetToRefresh();
        int currentPos2 = indicator.getCurrentPos();
        int lastPos = indicator.getLastPos();

        // The text changes only on the update where the position crosses offsetToRefresh, and only
        // when indicator.hasTouched() holds and status is 2. Moving back below it shows 下拉刷新; moving past
        // it shows 松开刷新 unless layout.isEnabledPullToRefresh() is true.
        if (currentPos2 < offsetToRefresh && lastPos >= offsetToRefresh) {
            if (indicator.hasTouched() && status == 2) {
                stateText.setVisibility(VISIBLE);
                stateText.setText("下拉刷新");
            }
        } else if (currentPos2 > offsetToRefresh && lastPos <= offsetToRefresh) {
            if (indicator.hasTouched() && status == 2) {
                stateText.setVisibility(VISIBLE);
                if (!layout.isEnabledPullToRefresh()) {
                    stateText.setText("松开刷新");
                }
            }
        }

        
    }

    @Override
    public void onPureScrollPositionChanged(SmoothRefreshLayout layout, byte status, IIndicator indicator) {

    }

    @Override
    public void onReset(SmoothRefreshLayout layout) {

    }

    @Override
    public int getCustomHeight() {
        // A fixed 64dp height converted to pixels.
        return PixelUtl.dp2px(getContext(), 64);
    }

    @Override
    public int getStyle() {
        return 0;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void onRefreshBegin(SmoothRefreshLayout layout, IIndicator indicator) {
        // Replaces the pull hint once the refresh starts.
        stateText.setText("正在加载");
    }

    @Override
    public void onRefreshPrepare(SmoothRefreshLayout layout) {
        stateText.setText("下拉刷新");
        // pullingDown stays true from onRefreshPrepare until onFingerUp; while it is false, any position past one header
        // height shows the full level.
        pullingDown = true;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onRefreshComplete(SmoothRefreshLayout layout, boolean success) {
        // Clears the label when the refresh ends, whether or not it succeeded.
        stateText.setText("");
    }

    @Override
    public void onFingerUp(SmoothRefreshLayout layout, IIndicator indicator) {
        pullingDown = false;
    }
}
