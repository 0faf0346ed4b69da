/*
 * Spins a RotateDrawable resource forever by wrapping it as a one-frame animation drawable and
 * driving its level from 0 to 10000 with a linear, endlessly repeating ValueAnimator. The animator
 * starts inside the constructor.
 */
package com.qihoo.cloudisk.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.view.animation.LinearInterpolator;

public class RotatingDrawable extends AnimationDrawable {
	public RotatingDrawable(Context context, int res, int duration) { // 动画资源ID，动画时长

		final Drawable drawable = context.getResources().getDrawable(res);
		// Only a RotateDrawable turns its level into a rotation angle, so other drawable types are
		// rejected.
		if (!(drawable instanceof RotateDrawable)) {
			throw new IllegalArgumentException("res must be RotateDrawable.");
		}

		addFrame(drawable, duration); /* 循环1帧 */
		/* 如果不加下面的代码，在最前不会显示1帧，仅会回调 onLevelChange(int level) */
		selectDrawable(0);

		final ValueAnimator animator = ValueAnimator.ofInt(0, 10000);
		// Reads back the duration of frame 0, so one full level sweep, one rotation, lasts that
		// many milliseconds.
		animator.setDuration(getDuration(0));
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int progress = (Integer) animation.getAnimatedValue();
				drawable.setLevel(progress);
			}
		});
		animator.start();
	}
}
