package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;
import android.view.View;


/**
 * The bind-e-mail page: e-mail, captcha and code inputs, and the actions of its buttons.
 */
public interface AccountFormView {
    String getEmail();


    void setResetClickListener(View.OnClickListener onClickListener);

    void cancelCountdown();

    void setCaptcha(Bitmap captchaBitmap, Action10 captchaRefreshAction);

    boolean isCaptchaVisible();

    String getCaptchaText();

    void setResetEnabled(Boolean isValid);

    void setTitleBackListener(View.OnClickListener listener);

    void setSubmitCallback(Action10 callable);

    String getActionText();
}
