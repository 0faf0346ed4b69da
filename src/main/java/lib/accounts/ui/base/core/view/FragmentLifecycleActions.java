package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;
import android.os.Bundle;


/**
 * The picture-captcha page of a password log-in: the captcha picture and its input, and the action of its log-in button.
 */
public interface FragmentLifecycleActions {
    void restoreState(Bundle args);

    void setLoginCallback(Action10 callback);

    void setCaptchaImage(Bitmap bitmap, Action10 refreshAction);

    String getVerifyCode();
}
