package lib.accounts.ui.base.core.view;

import android.graphics.Bitmap;
import android.os.Bundle;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Saves fragment state and wires the submit and captcha actions.
 */
public interface FragmentLifecycleActions {
    void saveState(Bundle bundle);

    void setSubmitAction(UiAction action);

    void showCaptcha(Bitmap bitmap, UiAction action);

    String getCaptcha();
}
