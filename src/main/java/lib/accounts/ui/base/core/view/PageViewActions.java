package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;


/**
 * The bind-phone page: the phone number and its country code, captcha and SMS-code inputs, and the actions of its send, country and bind buttons.
 */
public interface PageViewActions {
    boolean isCaptchaVisible();

    void setActionCallback(Action10 callable);

    void setActionText(String text);

    void setPhoneAndFocus(String phone);

    void cancelCountdown();

    String getActionText();

    void setCaptcha(Bitmap captchaBitmap, Action10 captchaRefreshAction);

    String getCaptchaText();

    String getCountryCode();

    void setPhoneText(String code, String phone);

    String getPhone();

    void setPhoneEnabled(boolean enabled);

    void setPhoneCallback(Action10 callable);

    void setBindEnabled(Boolean isValid);

    void setBindCallback(Action10 callable);
}
