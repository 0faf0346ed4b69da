/*
 * Measures an image view so that its width follows its height at a fixed ratio read from layout
 * attributes, 4:2 by default. The width is computed with integer division, and both sizes are then
 * forced on the superclass.
 */
package com.privelin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privelin.ResourceIds.Styleable;

public class FixedAspectRatioImageView extends ImageView {

	public int aspectRatioWidth;
	public int aspectRatioHeight;

	public FixedAspectRatioImageView(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public FixedAspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public FixedAspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public final void readAttributes(Context context, AttributeSet attrs) {
		// Uses the same styleable as the aspect-ratio relative layout: index 1 holds the width
		// part and index 0 the height part.
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.FixedAspectRatioRelativeLayout);
		aspectRatioWidth = a.getInt(1, 4);
		aspectRatioHeight = a.getInt(0, 2);
		a.recycle();
	}
	
	// The width follows from the measured height and the aspect ratio.
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// At height 150 and 4:2 this gives 600 / 2 = 300; with 3:2 and height 101 it gives 303 / 2
		// = 151, truncated.
		int width = aspectRatioWidth * height / aspectRatioHeight;
		
		// Both specs are exact so the superclass keeps this computed size.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				);
	}	
}
