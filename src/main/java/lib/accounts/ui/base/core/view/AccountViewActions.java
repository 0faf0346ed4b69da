package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;
import android.view.View;


/**
 * The modify-password page: the phone (or the masked default phone), the captcha, the SMS code and
 * the new password, with the send-code, reset, country and header actions.
 */
public interface AccountViewActions {
    /**
     * True only when the page shows a default phone (its number is then not read from the input).
     */
    Boolean hasDefaultPhone();

    String getPhoneInput();

    void setBackCallback(Action10 callback);

    void setMobileText(String mobile);

    void setTitleBackListener(View.OnClickListener listener);

    void setPhoneText(String code, String phone);

    void setPhoneCallback(Action10 callable);

    void setCaptcha(Bitmap captchaBitmap, Action10 captchaRefreshAction);

    void setActionCallback(Action10 callable);

    void setActionText(String text);

    void cancelCountdown();

    boolean isCaptchaVisible();

    String getCaptchaText();

    String getCountryCode();

    String getActionText();

    void setResetCallback(Action10 callback);

    void setResetEnabled(Boolean isValid);

    String getPwdText();
}
