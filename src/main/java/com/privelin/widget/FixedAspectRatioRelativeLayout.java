/*
 * Sizes a relative layout so that its height follows its width at a fixed ratio read from layout
 * attributes, 4:2 by default. It then lets the superclass lay out the children inside that exact
 * box.
 */
package com.privelin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privelin.ResourceIds.Styleable;

public class FixedAspectRatioRelativeLayout extends RelativeLayout {

	public int aspectRatioWidth;
	public int aspectRatioHeight;

	public FixedAspectRatioRelativeLayout(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public FixedAspectRatioRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public FixedAspectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public final void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.FixedAspectRatioRelativeLayout);
		// Index 1 holds the width part and index 0 the height part; both are used unchanged as
		// integers.
		aspectRatioWidth = a.getInt(1, 4);
		aspectRatioHeight = a.getInt(0, 2);
		a.recycle();
	}
	
	// The height follows from the measured width and the aspect ratio.
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// At width 300 and 4:2 this gives 600 / 4 = 150; width 301 gives 602 / 4 = 150, because
		// integer division truncates.
		int height = aspectRatioHeight * width / aspectRatioWidth;
		
		// Both specs are exact, so the children are measured against the fixed box instead of
		// their own preferred size.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				);
	}
}
