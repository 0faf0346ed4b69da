package lib.accounts.ui.base.core.view;

import android.graphics.Bitmap;
import android.os.Bundle;

import lib.accounts.ui.base.core.presenter.UiAction;

/**
 * Callbacks every screen shares: state restore, source, captcha, nickname and completion.
 */
public interface BaseViewCallbacks {
    void restoreState(Bundle bundle);

    String getSource();

    void showCaptcha(Bitmap bitmap, UiAction action);

    String getCaptcha();

    String getNickname();

    void setCompleteAction(UiAction action);
}
