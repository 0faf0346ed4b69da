/*
 * Draws a row of dots, one per page, on top of the layout's children, with the current page's dot
 * filled in a brighter color. As a page change listener it records the selected page, redraws, and
 * passes each page event on to the listener set through setOnPageChangeListener. Drawing and
 * measuring read viewPager and pageCount, and no dots are drawn while viewPager is null or
 * pageCount is zero. Each dot sits in a cell 2 * (radius + gap) pixels wide.
 */
package com.privelin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	/**
	 * Outline ring drawn around every dot while its stroke width is positive.
	 */
	public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public float radius;
	public float gap;

	public int currentPage;
	public int pageCount;
	public ViewPager viewPager;
	public ViewPager.OnPageChangeListener pageChangeListener;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}
	
	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0x95EFEFEF);
		strokePaint.setStrokeWidth(1);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0x95EFEFEF);

		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setColor(0xFFF8F8F8);

		// 3 dp converted to pixels for the screen's density, for example 9 px at density 3.
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Maps the pager position onto a dot, for example position 7 with 5 pages selects dot 2.
		currentPage = position % pageCount;
		invalidate();
		
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the dots appear over them.
		super.dispatchDraw(canvas);
		
		if (viewPager == null) {
			return;
		}
		
		if (pageCount == 0) {
			return;
		}
		
		// Unselected dots are drawn inside the stroke.
		float drawRadius = radius;
		if (strokePaint.getStrokeWidth() > 0) {
			// With stroke width 1 and radius 9, unselected dots are filled with radius 8.5 so the
			// fill stays inside the ring.
			drawRadius -= strokePaint.getStrokeWidth() / 2.0f;
		}
		
		// Centers the row: at width 200, no padding, 5 pages and radius and gap 9, the dots need
		// 18 * 2 * 5 = 180 px, so the offset is (200 - 180) / 2 = 10.
		final float horizontalOffset = (getWidth() - getPaddingLeft() - getPaddingRight() - (radius + gap) * 2 * pageCount) / 2;
		final float verticalOffset = getPaddingTop();
		for (int i = 0; i < pageCount; i++) {
			canvas.save();
			
			// Moves to cell i, whose left edge is the offset plus i cell widths (36 px each in the
			// example above).
			canvas.translate(horizontalOffset + (radius + gap) * 2 * i, verticalOffset);
			
			// True only when a positive stroke width shrank drawRadius, so the ring is drawn only
			// then.
			if (drawRadius != radius) {
				canvas.drawCircle(radius + gap, gap, radius, strokePaint);
			}
			
			if (i == currentPage) {
				// The selected dot uses the full radius and covers its ring.
				canvas.drawCircle(radius + gap, gap, radius, selectedPaint);
			}
			else if (fillPaint.getAlpha() > 0) {
				// Skipped when the fill paint is fully transparent.
				canvas.drawCircle(radius + gap, gap, drawRadius, fillPaint);
			}

			canvas.restore();
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// An exact width is used as given, and so is the offered width while there is no pager.
		if (widthMode == MeasureSpec.EXACTLY || viewPager == null) {
			width = widthSize;
		}
		else {
			// Padding plus one cell per page; an AT_MOST limit then caps it.
			width = (int) (getPaddingLeft() + getPaddingRight() + (radius + gap) * 2 * pageCount);
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		}
		else {
			// Padding plus one dot diameter plus 1 px, for example 19 px plus padding at radius 9.
			height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		
		setMeasuredDimension(width, height);
	}
}
