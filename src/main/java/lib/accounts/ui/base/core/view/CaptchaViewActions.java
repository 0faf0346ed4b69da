package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;


/**
 * Skip, authorize and cancel actions, plus an int visibility setting.
 */
public interface CaptchaViewActions {
    void setSkipAction(Action10 action);

    void setAuthorizeAction(Action10 action);

    void setVisibility(int visibility);

    void setCancelAction(Action10 action);
}
