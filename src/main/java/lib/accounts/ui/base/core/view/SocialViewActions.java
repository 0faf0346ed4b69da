package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Saved-state view with retry, refresh, confirm and a username field.
 */
public interface SocialViewActions extends SavedStateCallbacks {
    void setRetryAction(UiAction action);

    void refresh();

    void setConfirmAction(UiAction action);

    String getUsername();
}
