package app.account.sdk.ui.core.view;

import android.graphics.Bitmap;
import android.os.Bundle;

import d.k.a.f.q.presenter.Action10;

/**
 * The picture-captcha page before an SMS or e-mail code is sent: the captcha picture and its
 * input, the action of its submit button, and the page it opens once the code is sent.
 */
public interface CaptchaVerifyView {
    void prepareView(Bundle bundle);

    void setSubmitCallback(Action10 callback);

    void showCaptcha(Bitmap captcha, Action10 callback);

    String getCaptchaCode();
}
