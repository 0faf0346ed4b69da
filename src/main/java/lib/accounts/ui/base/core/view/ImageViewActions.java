package lib.accounts.ui.base.core.view;

import android.graphics.Bitmap;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Phone and SMS form with an image captcha and an input validity check.
 */
public interface ImageViewActions {
    void setSendSmsAction(UiAction action);

    void setSubmitAction(UiAction action);

    void reset();

    String getAccount();

    void showCaptcha(Bitmap bitmap, UiAction action);

    String getCaptcha();

    boolean isInputValid();

    void setPhone(String phone);

    void setSmsCode(String code);
}
