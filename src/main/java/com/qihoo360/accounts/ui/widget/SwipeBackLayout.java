package com.qihoo360.accounts.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps the account pages: a drag to the right moves them along and reports how far (as a share
 * of this layout's and of the screen's width); let go past half the width, it goes back as the
 * back key would, else the pages return to their place.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface OnSwipeBackListener {
        void onSwipe(float fractionAnchor, float fractionScreen);
    }

    public OnSwipeBackListener listener;
    public final int touchSlop;
    public float downX;
    public boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    /** The pages back in their place, no swipe under way. */
    public void resetSwipe() {
        dragging = false;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() - downX > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = Math.max(0, event.getX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setTranslationX(dx);
                }
                if (listener != null && getWidth() > 0) {
                    listener.onSwipe(dx / getWidth(), dx / getResources().getDisplayMetrics().widthPixels);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean back = event.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 2f;
                resetSwipe();
                if (back && getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
