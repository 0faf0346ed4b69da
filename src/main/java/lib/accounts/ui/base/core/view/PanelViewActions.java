package lib.accounts.ui.base.core.view;

import android.os.Bundle;
import d.k.a.f.q.presenter.Action10;


/**
 * The find-password-by-e-mail page: its e-mail input, the actions of its reset (send code) and other-way buttons, and the pages it opens next.
 */
public interface PanelViewActions {
    String getEmail();

    void setResetAction(Action10 callback);

    void setOtherWayAction(Action10 callback);

    void showSmsVerify(Bundle data);

    void showOtherWay(Bundle data);
}
