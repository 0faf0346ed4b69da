/*
 * Login type keyed "cm_login". Its handler opens "qihoo_account_umc_cm_login_view" and builds a
 * OneKeyLogin callback, while labels and icons come from BaseLoginType.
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
 * 一键登录类型 - cm
 */
public class CmLoginType extends BaseLoginType {
    @Override
    public String getKey() {
        // registerDefaults does not map this key, so createLoginType returns null for it until
        // register adds it.
        return "cm_login";
    }

    @Override
    public LoginFlowHandler getLoginHandler() {
        // A new handler object is made on each call.
        return new LoginFlowHandler() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public boolean handleNavigation(String key, BasePresenter presenter, Bundle data) {
                // The flag is true only when data is non-null and lacks a true
                // "qihoo_account_is_full_page". Null data gives false, a full-page bundle gives
                // false, and an empty bundle gives true.
                presenter.navigateWithFlag("qihoo_account_umc_cm_login_view", data, !(data == null || data.getBoolean("qihoo_account_is_full_page", false)));
                return false;
            }

            @Override
            public Callback createCallback(Context context, Bundle data, LoginCallback callback) {
                return new OneKeyLogin(context, data, callback);
            }

            @Override
            public boolean isDefault() {
                return true;
            }
        };
    }

}
