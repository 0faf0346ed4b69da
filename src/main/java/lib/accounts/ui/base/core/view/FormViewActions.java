package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Saved-state form that takes Bundle arguments, checks its input and reports an int page type.
 */
public interface FormViewActions extends SavedStateCallbacks {
    void applyArguments(Bundle bundle);

    void setSubmitAction(UiAction action);

    String getPassword();

    void fillCredentials(String account, String password);

    String getSmsCode();

    void setSwitchAction(UiAction action);

    void setLoading(boolean z);

    void setLoginAction(UiAction action);

    boolean isInputValid();

    int getPageType();
}
