package lib.accounts.ui.base.core.view;

import android.graphics.Bitmap;
import android.view.View;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Form with username, email, captcha, a hint and a checked state. clearInput and reset are
 * separate operations.
 */
public interface ImageCaptchaView {
    void setHint(String str);

    void setMoreListener(View.OnClickListener onClickListener);

    String getEmail();

    void clearInput();

    void reset();

    void showCaptcha(Bitmap bitmap, UiAction action);

    String getCaptcha();

    /**
     * Takes a boxed Boolean, while isChecked() returns a primitive.
     */
    void setChecked(Boolean z);

    void setClickListener(View.OnClickListener onClickListener);

    void setNextAction(UiAction action);

    String getUsername();

    boolean isChecked();
}
