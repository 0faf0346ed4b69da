package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Skip, authorize and cancel actions, plus an int visibility setting.
 */
public interface CaptchaViewActions {
    void setSkipAction(UiAction action);

    void setAuthorizeAction(UiAction action);

    void setVisibility(int visibility);

    void setCancelAction(UiAction action);
}
