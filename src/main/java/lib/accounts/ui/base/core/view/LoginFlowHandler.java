/*
 * Describes one login method: whether it is supported or the default, the Callback it builds
 * around a LoginCallback, and whether it handles a navigation key itself.
 */
package lib.accounts.ui.base.core.view;

import android.content.Context;
import android.os.Bundle;

import app.core.auth.Callback;
import app.login.oauth.LoginCallback;
import d.k.a.f.q.presenter.BasePresenter;

public interface LoginFlowHandler {
    Callback createCallback(Context context, Bundle bundle, LoginCallback loginCallback);

    boolean isSupported();

    boolean isDefault();

    boolean handleNavigation(String key, BasePresenter basePresenter, Bundle bundle);
}
