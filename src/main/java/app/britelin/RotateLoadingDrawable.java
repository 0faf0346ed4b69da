/*
 * Spins a RotateDrawable by making it the only frame of an AnimationDrawable and driving its level
 * from 0 to 10000 with an endlessly repeating linear ValueAnimator. The animator starts in the
 * constructor, stops when the drawable is hidden and restarts when it is shown again. Any resource
 * that is not a RotateDrawable makes the constructor throw IllegalArgumentException.
 */
package app.britelin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.view.animation.LinearInterpolator;

public class RotateLoadingDrawable extends AnimationDrawable {

    private ValueAnimator rotateAnimator;

    public RotateLoadingDrawable(Context context, int res, int interval) {
        Drawable drawable = context.getResources().getDrawable(res);
        if (drawable instanceof RotateDrawable) {
            addFrame(drawable, interval);
            selectDrawable(0);
            // RotateDrawable maps levels 0 to 10000 onto its fromDegrees to toDegrees range, so
            // one pass of the animator is one full sweep.
            ValueAnimator rotateValue = ValueAnimator.ofInt(0, 10000);
            // One cycle lasts the frame interval passed in. With 1000, the drawable sweeps once
            // per second, while the drawable is visible.
            rotateValue.setDuration(getDuration(0));
            rotateValue.setInterpolator(new LinearInterpolator());
            rotateValue.setRepeatCount(ValueAnimator.INFINITE);
            rotateValue.addUpdateListener((new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    drawable.setLevel(value);
                }
            }));
            rotateValue.start();
            rotateAnimator = rotateValue;
        } else {
            throw new IllegalArgumentException("res must be RotateDrawable.");
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (rotateAnimator != null) {
            if (visible) {
                // The isStarted check stops repeated setVisible(true) calls from resetting a
                // rotation that is already running.
                if (!rotateAnimator.isStarted()) {
                    rotateAnimator.start();
                }
            } else {
                rotateAnimator.cancel();
            }
        }
        return changed;
    }

}
