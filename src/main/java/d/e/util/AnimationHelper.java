/*
 * Builds a horizontal shake animation for a view.
 */
package d.e.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

public class AnimationHelper {

    public static ObjectAnimator createShakeAnimator(View scanBtn) {
        int offset = SystemUtils.dpToPx(scanBtn.getContext(), 8);
        Property<View, Float> translateX = View.TRANSLATION_X;
        // The keyframes alternate between -offset and +offset every 0.16 of the run, from 0.1 to
        // 0.9, and start and end at rest, giving three full swings in 500 ms; at density 2 the
        // offset is 16 px. The animator is returned unstarted, so the caller must start it.
        ObjectAnimator shake = ObjectAnimator.ofPropertyValuesHolder(scanBtn,
                PropertyValuesHolder.ofKeyframe(translateX,
                        Keyframe.ofFloat(0, 0),
                        Keyframe.ofFloat(.1f, -offset),
                        Keyframe.ofFloat(.26f, offset),
                        Keyframe.ofFloat(.42f, -offset),
                        Keyframe.ofFloat(.58f, offset),
                        Keyframe.ofFloat(.74f, -offset),
                        Keyframe.ofFloat(.90f, offset),
                        Keyframe.ofFloat(1, 0)
                ));

        shake.setDuration(500);
        return shake;
    }
}
