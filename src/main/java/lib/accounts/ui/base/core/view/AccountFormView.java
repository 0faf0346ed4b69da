package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;
import android.view.View;


/**
 * Form with username, email, captcha and a checked state.
 */
public interface AccountFormView {
    String getEmail();

    void setCancelListener(View.OnClickListener listener);

    void reset();

    void showCaptcha(Bitmap bitmap, Action10 action);

    String getCaptcha();

    /**
     * Takes a boxed Boolean, while isChecked() returns a primitive.
     */
    void setChecked(Boolean isChecked);

    void setClickListener(View.OnClickListener listener);

    void setNextAction(Action10 action);

    String getUsername();

    boolean isChecked();
}
