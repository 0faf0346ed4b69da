package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * The e-mail activation page: the account's e-mail address and the action of its button.
 */
public interface TokenViewActions {
    void setEmailText(String emailAddr);

    void setSubmitListener(Action10 action);
}
