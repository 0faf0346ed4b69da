/*
 * Linear interpolation between two values by a fraction, and integer clamping.
 */
package com.qihoo.cloudisk.widget;

public class MathUtils {

	public static int lerpInt(int a, int b, float fraction) {
		// Rounds the offset, e.g. lerpInt(0, 10, 0.25f) gives 0 + round(2.5) = 3.
		return (a + Math.round(fraction * (b - a)));
	}

	public static float lerpFloat(float a, float b, float fraction) {
		return (a + fraction * (b - a));
	}

	/** 值在某个范围内 clamp */
	public static int clamp(int num, int min, int max) {
		return (num <= min) ? min : ((num >= max) ? max : num);
	}
}
