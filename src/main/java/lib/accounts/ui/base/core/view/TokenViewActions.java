package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Sets a hint text and the action to run on selection.
 */
public interface TokenViewActions {
    void setHint(String str);

    void setSelectAction(Action10 action);
}
