package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Saved-state screen that takes Bundle arguments and reports an int page type.
 */
public interface ScreenViewActions extends SavedStateCallbacks {
    String getToken();

    void setBindAction(UiAction action);

    void applyArguments(Bundle bundle);

    void setSubmitAction(UiAction action);

    boolean isInputValid();

    int getPageType();
}
