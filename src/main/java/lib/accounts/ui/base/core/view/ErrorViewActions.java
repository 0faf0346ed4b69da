package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Shows an error or a confirmation message with an attached action.
 */
public interface ErrorViewActions {
    void showError(String str, Action10 action);

    void showConfirm(String str, Action10 action);
}
