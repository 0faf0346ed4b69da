package sdk.account.core.ui.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import lib.accounts.ui.base.core.view.DialogBuilderActions;
import lib.accounts.ui.base.core.view.InputValidator;

/**
 * Shows the account pages' messages (errors and notices such as "code sent") as a short toast.
 * show and its other names are the same call. The account screen sets the message check (a
 * message it refuses is not shown) and the class of its option dialogs.
 */
public class ErrorDialogManager {

    public interface Callback {
        void onFinish();
    }

    public static final ErrorDialogManager INSTANCE = new ErrorDialogManager();

    public InputValidator supportConfig;
    public Class<? extends DialogBuilderActions> taskClass;

    public static ErrorDialogManager getInstance() {
        return INSTANCE;
    }

    public void setSupportConfig(InputValidator supportConfig) {
        this.supportConfig = supportConfig;
    }

    public void setTaskClass(Class<? extends DialogBuilderActions> taskClass) {
        this.taskClass = taskClass;
    }

    public void show(Context context, CharSequence message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        if (supportConfig != null && !supportConfig.validate(context, message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showErrorDialog(Context context, CharSequence message) {
        show(context, message);
    }

    public void showMessage(Context context, CharSequence message) {
        show(context, message);
    }

    public void showToast(Context context, CharSequence message) {
        show(context, message);
    }

    public void showError(Context context, CharSequence message) {
        show(context, message);
    }

    /** Shows the message, then lets the page go on (it finishes its flow). */
    public void showWithCallback(Context context, CharSequence message, Callback callback) {
        show(context, message);
        if (callback != null) {
            callback.onFinish();
        }
    }
}
