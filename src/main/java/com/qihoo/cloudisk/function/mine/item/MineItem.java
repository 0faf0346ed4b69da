/*
 * Holds the display data for one list entry: title, subtitle with its color, icon, reminder text,
 * click handler, and whether the right-side view is hidden. Each setter returns the same instance,
 * so an entry can be built in one chained expression, and the getters read the values back.
 */
package com.qihoo.cloudisk.function.mine.item;

import android.view.View;

public class MineItem {

    private int titleRes;
    private String title;
    private String subTitle;
    private int subTitleColor;
    private int iconRes;
    private String iconUrl;
    private String reminder;
    /**
     * Defaults to false, so the right-side view shows unless setRightViewHidden(true) is called.
     */
    private boolean rightViewHidden = false;
    private View.OnClickListener onClickListener;
    private boolean newRemainder;
    private boolean redDotReminder;

    /**
     * Public and set only through the one-argument constructor; the no-argument constructor leaves
     * it at 0.
     */
    public int backgroundRes;

    public MineItem() {
    }

    public MineItem(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }


    public int getIconRes() {
        return iconRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }


    public int getTitleRes() {
        return titleRes;
    }


    public String getReminder() {
        return reminder;
    }


    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getSubTitleColor() {
        return subTitleColor;
    }

    public boolean isRightViewHidden() {
        return rightViewHidden;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }


    /**
     * Like every setter here, returns this so calls can chain, for example new
     * MineItem().setIconRes(r).setTitle(t).
     */
    public MineItem setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }


    public MineItem setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }


    public MineItem setReminder(String reminder) {
        this.reminder = reminder;
        return this;
    }


    public MineItem setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Text and color are set in one call; colorRes is stored as given in subTitleColor, which
     * getSubTitleColor returns.
     */
    public MineItem setSubTitle(String subTitle, int colorRes) {
        this.subTitle = subTitle;
        subTitleColor = colorRes;
        return this;
    }

    public MineItem setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public MineItem setRightViewHidden(boolean rightViewHide) {
        this.rightViewHidden = rightViewHide;
        return this;
    }

    public boolean isNewRemainder() {
        return newRemainder;
    }

    public boolean isRedDotReminder() {
        return redDotReminder;
    }
}
