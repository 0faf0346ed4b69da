package sdk.account.core.ui.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Resource lookups of the account pages: strings, colors, drawables by id. getIconResId gives the
 * id of the icon to show for an icon id (this build has one theme, so the same id).
 */
public class ResourceUtils {

    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /** The color of a link text: the color resource's value. */
    public static int getColoredString(Context context, int id) {
        return getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int getIconResId(Context context, int id) {
        return id;
    }

    public static void setTextRes(TextView view, int id) {
        if (view != null) {
            view.setText(id);
        }
    }
}
