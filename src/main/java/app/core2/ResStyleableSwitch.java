package app.core2;

import com.qihoo.cloudisk.R;

/**
 * Styleables read by index (0 = first attribute), pinned to R.styleable.
 */
public final class ResStyleableSwitch {
    public static final int[] TextSwitchButton = R.styleable.TextSwitchButton;
    public static final int[] WaveView = R.styleable.WaveView;
    public static final int[] FormLayout = R.styleable.FormLayout;

    private ResStyleableSwitch() {
    }
}
