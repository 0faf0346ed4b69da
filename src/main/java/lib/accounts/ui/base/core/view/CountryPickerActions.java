/*
 * Declares a page with resend, confirm and cancel actions, a two-part title, password and SMS-code
 * inputs, a loading state and visibility.
 */
package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


public interface CountryPickerActions {
    void setResendAction(Action10 action);

    void showTitle(String str, String str2);

    String getPassword();

    String getSmsCode();

    void setLoading(boolean loading);

    void setConfirmAction(Action10 action);

    void setVisibility(int visibility);

    void setCancelAction(Action10 action);
}
