package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Declares restoreState and storeState itself instead of extending SavedStateCallbacks, whose save
 * method is named saveState.
 */
public interface LoadingViewActions {
    void restoreState(Bundle bundle);

    void showAlert(String str, String str2, String str3);

    void setSubmitAction(UiAction action);

    String getPassword();

    void fillCredentials(String account, String password);

    String getSmsCode();

    void setLoading(boolean z);

    void setLoginAction(UiAction action);

    void storeState(Bundle bundle);

    void setSmsCode(String code);
}
