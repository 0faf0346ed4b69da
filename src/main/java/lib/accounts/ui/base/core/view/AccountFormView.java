package lib.accounts.ui.base.core.view;

import android.graphics.Bitmap;
import android.view.View;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Form with username, email, captcha and a checked state.
 */
public interface AccountFormView {
    String getEmail();

    void setCancelListener(View.OnClickListener listener);

    void reset();

    void showCaptcha(Bitmap bitmap, UiAction action);

    String getCaptcha();

    /**
     * Takes a boxed Boolean, while isChecked() returns a primitive.
     */
    void setChecked(Boolean isChecked);

    void setClickListener(View.OnClickListener listener);

    void setNextAction(UiAction action);

    String getUsername();

    boolean isChecked();
}
