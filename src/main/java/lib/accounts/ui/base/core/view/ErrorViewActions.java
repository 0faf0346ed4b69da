package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Shows an error or a confirmation message with an attached action.
 */
public interface ErrorViewActions {
    void showError(String str, UiAction action);

    void showConfirm(String str, UiAction action);
}
