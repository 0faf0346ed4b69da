package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;
import android.view.View;


/**
 * The modify-e-mail page: the current (masked) e-mail, the new e-mail, captcha and code inputs, and the actions of its buttons.
 */
public interface ImageCaptchaView {
    void resetEmailInput();

    void showMaskEmail(String maskedEmail);

    void cancelVerify();

    void setConfirmClickListener(View.OnClickListener listener);

    void setCaptcha(Bitmap image, Action10 callback);

    void setVerifyCallback(Action10 callback);

    String getEmail();

    String getCaptchaCode();

    String getVerifyCode();

    void setResetEnabled(Boolean status);

    boolean isCaptchaValid();

    void setTitleListener(View.OnClickListener listener);

}
