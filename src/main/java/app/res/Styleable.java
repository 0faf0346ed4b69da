package app.res;

import com.qihoo.cloudisk.R;

/**
 * Styleables of the reader widgets, pinned to R.styleable (read by index).
 */
public final class Styleable {
    public static final int[] AnimationImageView = R.styleable.AnimationImageView;
    public static final int[] FixedAspectRatioRelativeLayout = R.styleable.FixedAspectRatioRelativeLayout;

    private Styleable() {
    }
}
