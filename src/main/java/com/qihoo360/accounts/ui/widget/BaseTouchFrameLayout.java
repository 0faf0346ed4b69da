package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The account pages' container: while touch is off (a page transition runs) it takes every touch
 * itself, so nothing inside reacts.
 */
public class BaseTouchFrameLayout extends FrameLayout {

    public boolean touchEnabled = true;

    public BaseTouchFrameLayout(Context context) {
        super(context);
    }

    public void setEnableTouch(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !touchEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !touchEnabled || super.onTouchEvent(event);
    }
}
