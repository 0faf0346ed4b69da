package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.os.Bundle;


/**
 * Saved-state screen that takes Bundle arguments and reports an int page type.
 */
public interface ScreenViewActions extends SavedStateCallbacks {
    String getToken();

    void setBindAction(Action10 action);

    void applyArguments(Bundle bundle);

    void setSubmitAction(Action10 action);

    boolean isInputValid();

    int getPageType();
}
