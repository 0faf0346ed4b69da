package lib.accounts.ui.base.core.view;

import d.k.a.f.q.presenter.Action10;

import android.graphics.Bitmap;
import android.os.Bundle;


/**
 * Callbacks every screen shares: state restore, source, captcha, nickname and completion.
 */
public interface BaseViewCallbacks {
    void restoreState(Bundle bundle);

    String getSource();

    void showCaptcha(Bitmap bitmap, Action10 action);

    String getCaptcha();

    String getNickname();

    void setCompleteAction(Action10 action);
}
