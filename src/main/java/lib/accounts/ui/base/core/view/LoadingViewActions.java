package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.os.Bundle;


/**
 * Declares restoreState and storeState itself instead of extending SavedStateCallbacks, whose save
 * method is named saveState.
 */
public interface LoadingViewActions {
    void restoreState(Bundle bundle);

    void showAlert(String str, String str2, String str3);

    void setSubmitAction(Action10 action);

    String getPassword();

    void fillCredentials(String account, String password);

    String getSmsCode();

    void setLoading(boolean z);

    void setLoginAction(Action10 action);

    void storeState(Bundle bundle);

    void setSmsCode(String code);
}
