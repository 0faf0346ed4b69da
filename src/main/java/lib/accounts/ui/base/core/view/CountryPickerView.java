package lib.accounts.ui.base.core.view;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Same members as CountryPickerActions, plus saving and restoring state through
 * SavedStateCallbacks.
 */
public interface CountryPickerView extends SavedStateCallbacks {
    void setResendAction(UiAction action);

    void showTitle(String str, String str2);

    String getPassword();

    String getSmsCode();

    void setLoading(boolean z);

    void setConfirmAction(UiAction action);

    void setVisibility(int visibility);

    void setCancelAction(UiAction action);
}
