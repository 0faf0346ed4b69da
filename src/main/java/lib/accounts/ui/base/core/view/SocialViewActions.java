package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Saved-state view with retry, refresh, confirm and a username field.
 */
public interface SocialViewActions extends SavedStateCallbacks {
    void setRetryAction(Action10 action);

    void refresh();

    void setConfirmAction(Action10 action);

    String getUsername();
}
