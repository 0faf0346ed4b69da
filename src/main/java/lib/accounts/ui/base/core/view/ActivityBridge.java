package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import d.k.a.f.q.presenter.Action10;


/**
 * The complete-user-info page (e-mail input): the address typed, the submit (send code) and second
 * button actions, that button's visibility, and the captcha and e-mail code pages it opens.
 */
public interface ActivityBridge {
    void prepareCaptchaVerify(Bundle bundle);

    String getEmail();

    void prepareEmailInfo(Bundle bundle);

    void setSubmitCallback(Action10 callback);

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    void setBindPhoneVisibility(int visible);

    void setBindPhoneCallback(Action10 callback);
}
