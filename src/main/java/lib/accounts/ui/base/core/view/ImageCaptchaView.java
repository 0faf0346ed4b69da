package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;
import android.view.View;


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

    void showCaptcha(Bitmap bitmap, Action10 action);

    String getCaptcha();

    /**
     * Takes a boxed Boolean, while isChecked() returns a primitive.
     */
    void setChecked(Boolean z);

    void setClickListener(View.OnClickListener onClickListener);

    void setNextAction(Action10 action);

    String getUsername();

    boolean isChecked();
}
