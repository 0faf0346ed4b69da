package sdk.account.core.ui.base.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qihoo.cloudisk.R;

/**
 * Soft keyboard of the account pages. The hide names (hide, hideKeyboard, hideSoftInput,
 * hideInputMethod, hideKeyboardFor, hideKeyboardFrom) all close it, for the activity's focused view
 * or for the given view; the show names open it for a view.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hide(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftInput(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void hideInputMethod(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideKeyboardFor(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void hideKeyboardFrom(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(Context context, View view) {
        showKeyboard(context, view);
    }

    /** The account field is empty or not an account: closes the keyboard and says so. */
    public static void showAccountError(Activity activity) {
        hideKeyboard(activity);
        Toast.makeText(activity, R.string.qihoo_accounts_valid_login_error_empty_username, Toast.LENGTH_SHORT).show();
    }
}
