package lib.accounts.ui.base.core.view;

import android.os.Bundle;
import d.k.a.f.q.presenter.Action10;


/**
 * The find-password-by-phone page: the phone number and its country code, whether other countries are offered, the actions of its send, country and e-mail buttons, and the pages it opens next.
 */
public interface BottomViewActions {
    void setSendAction(Action10 action);

    void setAccountName(String countryCode, String countryName);

    String getMobile();

    void setSubmitEnabled(boolean enable);

    void setLoginAction(Action10 loginAction);

    String getMobileInput();

    void setOtherWayAction(Action10 otherWayAction);

    void showCaptchaVerify(Bundle args);

    void showFindPwd(Bundle args);
}
