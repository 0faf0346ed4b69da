package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;


/**
 * The SMS-verify page of a phone log-in: the masked phone, captcha and code inputs, the license box, and the actions of its buttons.
 */
public interface ImageViewActions {
    void showMaskMobile(String maskMobile);

    void startCountdown();

    String getPhone();

    void setCaptcha(Bitmap bitmap, Action10 action);

    String getCaptchaText();

    boolean isLicenseAccepted();

    void setInputText(String countryCode);

    void setVoiceCodeListener(Action10 listener);

    void setResendListener(Action10 action);
}
