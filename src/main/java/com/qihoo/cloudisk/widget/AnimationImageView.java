/*
 * Starts an AnimationDrawable shown as the image on its first draw, using a flag so that start()
 * runs only once while the drawable stays an animation.
 */
package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimationImageView extends ImageView {
	public boolean animationStarted = false;

	public AnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationImageView(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();

		if (drawable instanceof AnimationDrawable) {
			if (!animationStarted) {
				((AnimationDrawable) drawable).start();
				animationStarted = true;
			}
		} else {
			// Clearing the flag when the image is not an animation lets the next AnimationDrawable
			// set on the view be started again.
			animationStarted = false;
		}

		super.onDraw(canvas);
	}
}
