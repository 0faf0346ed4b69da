package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Saved-state view with a token, int visibility, and confirm and cancel actions.
 */
public interface ActivityBridge extends SavedStateCallbacks {
    String getToken();

    void setConfirmAction(UiAction action);

    void setVisibility(int visibility);

    void setCancelAction(UiAction action);
}
