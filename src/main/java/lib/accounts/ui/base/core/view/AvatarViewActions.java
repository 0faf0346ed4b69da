package lib.accounts.ui.base.core.view;

import android.graphics.Bitmap;
import android.view.View;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Form with phone, email, username, captcha and a policy check.
 */
public interface AvatarViewActions {
    void setHint(String str);

    String getEmail();

    /**
     * Boxed Boolean. Unboxing a null return throws NullPointerException.
     */
    Boolean isPolicyChecked();

    void reset();

    void showCaptcha(Bitmap bitmap, UiAction action);

    String getCaptcha();

    void setChecked(Boolean z);

    String getPhone();

    void setClickListener(View.OnClickListener onClickListener);

    void setNextAction(UiAction action);

    String getUsername();

    boolean isChecked();

    void setSendCodeAction(UiAction action);
}
