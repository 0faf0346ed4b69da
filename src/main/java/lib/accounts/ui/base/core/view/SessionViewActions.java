package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Saved-state view with retry, refresh, source, account and a save-password toggle.
 */
public interface SessionViewActions extends SavedStateCallbacks {
    void setRetryAction(Action10 action);

    void refresh();

    String getSource();

    String getAccount();

    void setSavePassword(boolean z);

    void setConfirmAction(Action10 action);
}
