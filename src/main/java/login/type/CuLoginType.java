/*
 * Login type keyed "cu_login", reusing BaseLoginType's string, icon and color ids. Its handler
 * opens "qihoo_account_umc_cu_login_view" and returns a OneKeyLogin as its Callback.
 */
package login.type;

import android.content.Context;
import android.os.Bundle;

import app.core.auth.Callback;
import app.login.oauth.LoginCallback;
import app.login.oauth.OneKeyLogin;
import d.k.a.f.q.presenter.BasePresenter;
import lib.accounts.ui.base.core.view.LoginFlowHandler;

/**
 * 一键登录类型 - cu
 */
public class CuLoginType extends BaseLoginType {
    @Override
    public String getKey() {
        // registerDefaults leaves this key out, so createLoginType yields null for it unless it is
        // registered first.
        return "cu_login";
    }

    @Override
    public LoginFlowHandler getLoginHandler() {
        return new LoginFlowHandler() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public boolean handleNavigation(String key, BasePresenter presenter, Bundle data) {
                // Flag rule: data == null gives false; data with "qihoo_account_is_full_page" set
                // true gives false; any other bundle gives true.
                presenter.navigateWithFlag("qihoo_account_umc_cu_login_view", data, !(data == null || data.getBoolean("qihoo_account_is_full_page", false)));
                return false;
            }

            @Override
            public Callback createCallback(Context context, Bundle data, LoginCallback callback) {
                // A fresh OneKeyLogin is built per call from the arguments as passed.
                return new OneKeyLogin(context, data, callback);
            }

            @Override
            public boolean isDefault() {
                return true;
            }
        };
    }

}
