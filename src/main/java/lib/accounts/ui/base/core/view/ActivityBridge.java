package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Saved-state view with a token, int visibility, and confirm and cancel actions.
 */
public interface ActivityBridge extends SavedStateCallbacks {
    String getToken();

    void setConfirmAction(Action10 action);

    void setVisibility(int visibility);

    void setCancelAction(Action10 action);
}
