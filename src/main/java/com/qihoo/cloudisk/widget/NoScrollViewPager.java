/*
 * A ViewPager whose touch handlers always return false, so swipes never change pages and only
 * calls from code do. At construction, a private pager field named "k" is set by reflection to a
 * Scroller that ignores the requested duration. If that reflection throws, the exception is
 * printed and the pager keeps its own scroller.
 */
package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class NoScrollViewPager extends ViewPager {
  // 禁止滚动
  public NoScrollViewPager(Context context) {
    super(context);
    replaceScroller();
  }

  public final void replaceScroller() {
    try {
      // The field name is used as written; failures are printed, not rethrown.
      Field field = ViewPager.class.getDeclaredField("k");
      field.setAccessible(true);
      field.set(this, new FixedSpeedScroller(getContext()));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public NoScrollViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    replaceScroller();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Never intercepts, so child views keep their gestures.
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Reports every touch as unhandled, which disables dragging between pages.
    return false;
  }

  /**
   * 修改页面切换速度
   */
  public class FixedSpeedScroller extends Scroller {
    public FixedSpeedScroller(Context context) {
      // Decelerates toward the target page.
      super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
      // Ignore received duration, use fixed one instead
      super.startScroll(startX, startY, dx, dy, 350);
    }
  }

}
