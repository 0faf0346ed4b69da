/*
 * A ViewPager whose swiping and key-driven paging can be switched off with setPagingEnabled. When
 * paging is off, the intercept, touch and key handlers all return false without running the
 * ViewPager logic, so the pager neither moves nor claims touches, and its children still receive
 * them.
 */
package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DeactivatableViewPager extends ViewPager {
	public boolean pagingEnabled;

	public DeactivatableViewPager(Context context) {
		super(context);
		this.pagingEnabled = true;
	}

	public DeactivatableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pagingEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		if (this.pagingEnabled) {
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (this.pagingEnabled) {
			return super.onTouchEvent(event);
		}
		return false;
	}

	/**
	 * Takes effect from the next event and leaves the current page where it is.
	 */
	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean executeKeyEvent(KeyEvent event) {
		if (this.pagingEnabled) {
			return super.executeKeyEvent(event);
		}
		return false;
	}
}
