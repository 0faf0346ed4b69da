package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.os.Bundle;


/**
 * The register-by-e-mail page: the e-mail typed, the license box, the actions of its register and register-by-phone buttons, and the pages it opens next.
 */
public interface ScreenViewActions {
    void setRegisterListener(Action10 action);

    String getAccountName();

    void setMobileRegisterListener(Action10 listener);

    boolean isLicenseAccepted();

    void showLoginView(Bundle arguments);

    void fillSaveState(Bundle arguments);

    void showEmailRegister(Bundle arguments);

    int getRegisteredColor();
}
