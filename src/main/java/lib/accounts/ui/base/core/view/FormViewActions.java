package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.os.Bundle;


/**
 * The register-by-phone page: the phone number and its country code, the license box, the actions of its send, country and e-mail-register buttons, and the pages it opens next.
 */
public interface FormViewActions {
    void saveState(Bundle savedInstanceState);

    void openPhoneLoginView(Bundle savedInstanceState);

    void openMobileRegisterView(Bundle savedInstanceState);

    void setRegisterClickListener(Action10 action);

    String getInputValue();

    void setAccountInput(String countryCodes, String phone);

    String getPhone();

    void setEmailRegisterClickListener(Action10 action);

    void setRegisterEnabled(boolean enabled);

    void setSubmitCallback(Action10 action);

    boolean isProtocolAccepted();

    int getHasRegisteredColor();
}
