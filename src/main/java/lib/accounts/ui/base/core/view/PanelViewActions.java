package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Saved-state view that exposes a token, with next and register actions.
 */
public interface PanelViewActions extends SavedStateCallbacks {
    String getToken();

    void setNextAction(UiAction action);

    void setRegisterAction(UiAction action);
}
