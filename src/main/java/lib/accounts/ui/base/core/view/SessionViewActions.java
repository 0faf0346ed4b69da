package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Saved-state view with retry, refresh, source, account and a save-password toggle.
 */
public interface SessionViewActions extends SavedStateCallbacks {
    void setRetryAction(UiAction action);

    void refresh();

    String getSource();

    String getAccount();

    void setSavePassword(boolean z);

    void setConfirmAction(UiAction action);
}
