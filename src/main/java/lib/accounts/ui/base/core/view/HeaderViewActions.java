package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Saved-state form for phone and username, with next and send-code actions.
 */
public interface HeaderViewActions extends SavedStateCallbacks {
    void reset();

    String getPhone();

    void setNextAction(Action10 action);

    String getUsername();

    void setSendCodeAction(Action10 action);
}
