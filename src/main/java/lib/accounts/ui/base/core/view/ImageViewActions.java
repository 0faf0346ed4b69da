package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;


/**
 * Phone and SMS form with an image captcha and an input validity check.
 */
public interface ImageViewActions {
    void setSendSmsAction(Action10 action);

    void setSubmitAction(Action10 action);

    void reset();

    String getAccount();

    void showCaptcha(Bitmap bitmap, Action10 action);

    String getCaptcha();

    boolean isInputValid();

    void setPhone(String phone);

    void setSmsCode(String code);
}
