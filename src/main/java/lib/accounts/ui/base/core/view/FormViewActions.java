package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.os.Bundle;


/**
 * Saved-state form that takes Bundle arguments, checks its input and reports an int page type.
 */
public interface FormViewActions extends SavedStateCallbacks {
    void applyArguments(Bundle bundle);

    void setSubmitAction(Action10 action);

    String getPassword();

    void fillCredentials(String account, String password);

    String getSmsCode();

    void setSwitchAction(Action10 action);

    void setLoading(boolean z);

    void setLoginAction(Action10 action);

    boolean isInputValid();

    int getPageType();
}
