/*
 * Builds a color state list from theme colors for a checkbox-like view and tints an icon drawable
 * with it. Normal and activated colors come from the theme, with fixed fallbacks. The disabled
 * color is the normal color with its alpha scaled by the theme's disabledAlpha. ColorStateList
 * uses the first state spec that matches, so the disabled entry wins over indeterminate, and
 * indeterminate wins over checked.
 */
package app.widget.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.res.Attrs;

public class TintHelper {
    /**
     * Applies the alpha fraction to a color.
     */
    public static int withAlpha(final int color, final float alpha) {
        // Only alpha is scaled and rounded, e.g. alpha 255 times 0.25 is 63.75, rounded to 64.
        return Color.argb(
                Math.round(Color.alpha(color) * alpha),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    public static ColorStateList createCheckColors(Context context) {
        // Order matters: a disabled, checked view gets the disabled color. The wildcard last
        // catches every other state.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled }, // disabled
                new int[] { Attrs.state_indeterminate },   // indeterminate
                new int[] { android.R.attr.state_checked }, // checked
                StateSet.WILD_CARD  // default
        };
        int unchecked = getThemeColor(context, androidx.appcompat.R.attr.colorControlNormal, 0xFF444444);
        int checked = getThemeColor(context, androidx.appcompat.R.attr.colorControlActivated, 0xFF00FFFF);
        // Used as the alpha fraction in withAlpha; 0.25 applies when the theme has no
        // disabledAlpha.
        float disabledAlpha = getThemeFloat(context, android.R.attr.disabledAlpha, 0.25f);
        int[] colors = new int[] {
                withAlpha(unchecked, disabledAlpha),
                unchecked,
                checked,
                unchecked
        };
        return new ColorStateList(states, colors);
    }

    public static int getThemeColor(Context context, int attr, int defaultColor) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // The default color is returned when the attribute is not set. The TypedArray is
            // recycled in finally, so it is released even if getColor throws.
            return ta.getColor(0, defaultColor);
        } finally {
            ta.recycle();
        }
    }

    public static float getThemeFloat(Context context, int attr, float defaultValue) {
        TypedValue outValue = new TypedValue();
        // The true argument follows references to the final value before it is read as a float.
        boolean found = context.getTheme().resolveAttribute(attr, outValue, true);
        if (found) {
            return outValue.getFloat();
        } else {
            return defaultValue;
        }
    }

    public static Drawable tintIcon(View view, int iconId) {
        // Only IndeterminateCheckable views are accepted; any other view throws
        // IllegalArgumentException.
        if (!(view instanceof IndeterminateCheckable)) {
            throw new IllegalArgumentException("view must implement IndeterminateCheckable");
        }
        final ColorStateList cls = createCheckColors(view.getContext());
        Drawable icon = ContextCompat.getDrawable(view.getContext(), iconId);
        // The wrapped drawable is the one tinted and returned.
        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTintList(icon, cls);
        return icon;
    }
}
