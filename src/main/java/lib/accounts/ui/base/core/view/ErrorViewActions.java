package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * The security-ways page: one entry per e-mail way (login e-mail, security e-mail), each with the action it runs.
 */
public interface ErrorViewActions {
    void addSecEmailWay(String emailAddr, Action10 action);

    void addLoginEmailWay(String emailAddr, Action10 action);
}
