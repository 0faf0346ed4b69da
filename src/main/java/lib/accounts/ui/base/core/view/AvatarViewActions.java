package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;
import android.view.View;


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

    void showCaptcha(Bitmap bitmap, Action10 action);

    String getCaptcha();

    void setChecked(Boolean z);

    String getPhone();

    void setClickListener(View.OnClickListener onClickListener);

    void setNextAction(Action10 action);

    String getUsername();

    boolean isChecked();

    void setSendCodeAction(Action10 action);
}
