package d.k.a.f.q.presenter;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * No-argument action handed to view prompts; QrLoginPresenter builds its login, exit and bind
 * actions from it.
 */
public interface UiAction {

    void call();

}
