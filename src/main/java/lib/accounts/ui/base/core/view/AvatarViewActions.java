package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;
import android.view.View;


/**
 * The modify-password-by-e-mail page: the (masked) e-mail, captcha and code inputs, the new password, and the actions of its buttons.
 */
public interface AvatarViewActions {
    void showMaskEmail(String maskedEmail);

    void cancelVerify();


    void setResetCallback(Action10 callback);

    void setCaptcha(Bitmap image, Action10 callback);

    void setVerifyCallback(Action10 callback);

    String getEmail();

    String getCaptchaCode();

    Boolean hasVerifyEmail();

    String getVerifyCode();

    String getMobileFindText();

    void setResetEnabled(Boolean status);

    boolean isCaptchaValid();

    void setTitleListener(View.OnClickListener listener);
}
