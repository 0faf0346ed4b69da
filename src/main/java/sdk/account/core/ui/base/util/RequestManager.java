package sdk.account.core.ui.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import lib.accounts.ui.base.core.view.TitleViewActions;

/**
 * The "working..." dialog the account pages show while a request runs: a TimeoutDialog with a
 * spinner and the text of the request kind, closed by the page, or after 30 s when it calls the
 * page's DismissListener. The request kinds: 1 and 10 log in, 2 and 4 and 5 send a code, 8 and 9
 * load, 11 verify a bound phone, 14 commit, 17 third-party login. All the names show the same
 * dialog.
 */
public class RequestManager {

    public static final RequestManager INSTANCE = new RequestManager();
    public static final int TIMEOUT_MS = 30 * 1000;

    public Class<? extends TitleViewActions> actionClass;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void setActionClass(Class<? extends TitleViewActions> actionClass) {
        this.actionClass = actionClass;
    }

    /** The account screen is closing: nothing of it is kept here. */
    public void detach(Activity activity) {
    }

    public static int textFor(int kind) {
        switch (kind) {
            case 1:
            case 10:
                return R.string.qihoo_accounts_dialog_doing_login;
            case 2:
            case 4:
            case 5:
                return R.string.qihoo_accounts_dialog_doing_send;
            case 11:
                return R.string.qihoo_accounts_dialog_doing_verify_bind_mobile;
            case 14:
                return R.string.qihoo_accounts_dialog_doing_commit;
            case 17:
                return R.string.qihoo_accounts_auth_loading;
            default:
                return R.string.qihoo_accounts_dialog_doing_loading;
        }
    }

    public TimeoutDialog showTimeoutDialog(Context context, int kind, TimeoutDialog.DismissListener listener) {
        TimeoutDialog dialog = new TimeoutDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        dialog.setCancelable(false);
        dialog.setDismissListener(listener);
        dialog.setTimeout(TIMEOUT_MS);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setText(textFor(kind));
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        dialog.setContentView(content);
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public TimeoutDialog showLoading(Context context, int kind, TimeoutDialog.DismissListener listener) {
        return showTimeoutDialog(context, kind, listener);
    }

    /** A wait the user may cancel (the listener hears it), e.g. while a third-party sign-in runs. */
    public TimeoutDialog showLoading(Context context, int kind, DialogInterface.OnCancelListener listener) {
        TimeoutDialog dialog = showTimeoutDialog(context, kind, null);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(listener);
        return dialog;
    }

    public TimeoutDialog createTimeoutDialog(Context context, int kind, TimeoutDialog.DismissListener listener) {
        return showTimeoutDialog(context, kind, listener);
    }

    public TimeoutDialog showLoadingDialog(Context context, int kind, TimeoutDialog.DismissListener listener) {
        return showTimeoutDialog(context, kind, listener);
    }

    public TimeoutDialog showDialog(Context context, int kind, TimeoutDialog.DismissListener listener) {
        return showTimeoutDialog(context, kind, listener);
    }

    public TimeoutDialog request(Context context, int kind, TimeoutDialog.DismissListener listener) {
        return showTimeoutDialog(context, kind, listener);
    }

    public TimeoutDialog createDialog(Context context, int kind, TimeoutDialog.DismissListener listener) {
        return showTimeoutDialog(context, kind, listener);
    }

    public TimeoutDialog startTimeoutDialog(Context context, int kind, TimeoutDialog.DismissListener listener) {
        return showTimeoutDialog(context, kind, listener);
    }

    public TimeoutDialog createLoadingDialog(Context context, int kind, TimeoutDialog.DismissListener listener) {
        return showTimeoutDialog(context, kind, listener);
    }

    public TimeoutDialog showLoadingWithTimeout(Context context, int kind, TimeoutDialog.DismissListener listener) {
        return showTimeoutDialog(context, kind, listener);
    }
}
