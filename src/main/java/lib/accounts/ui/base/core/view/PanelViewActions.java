package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Saved-state view that exposes a token, with next and register actions.
 */
public interface PanelViewActions extends SavedStateCallbacks {
    String getToken();

    void setNextAction(Action10 action);

    void setRegisterAction(Action10 action);
}
