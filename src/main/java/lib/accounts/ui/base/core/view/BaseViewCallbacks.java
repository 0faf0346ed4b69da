package lib.accounts.ui.base.core.view;

import android.graphics.Bitmap;

import d.k.a.f.q.presenter.Action10;

/**
 * What every password log-in page gives its presenter: the account typed (for a phone log-in the
 * full number with its country code), the password, the captcha input and picture, and the action
 * of its log-in button.
 */
public interface BaseViewCallbacks {
    void setLoginClickListener(Action10 action);

    String getAccount();

    String getPassword();

    String getCaptchaInput();

    void setCaptcha(Bitmap bitmap, Action10 refresh);
}
