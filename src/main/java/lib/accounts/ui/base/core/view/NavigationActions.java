package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * The multi-bind prompt page: its prompt text, the action of its continue button and whether the
 * protocol box is checked.
 */
public interface NavigationActions {
    void setContinueCallback(Action10 callback);

    void setPromptText(String text);

    boolean isProtocolChecked();
}
