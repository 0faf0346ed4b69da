package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;
import android.os.Bundle;


/**
 * Saves fragment state and wires the submit and captcha actions.
 */
public interface FragmentLifecycleActions {
    void saveState(Bundle bundle);

    void setSubmitAction(Action10 action);

    void showCaptcha(Bitmap bitmap, Action10 action);

    String getCaptcha();
}
