package app.resources;

import com.qihoo.cloudisk.R;

/**
 * Animation ids of the screen transitions, pinned to R.anim.
 */
public final class AnimRes {
    public static final int activity_fade_in = R.anim.activity_fade_in;
    public static final int activity_fade_out = R.anim.activity_fade_out;
    public static final int slide_left_in = R.anim.slide_left_in;
    public static final int slide_left_out = R.anim.slide_left_out;
    public static final int slide_right_in = R.anim.slide_right_in;
    public static final int slide_right_out = R.anim.slide_right_out;

    private AnimRes() {
    }
}
