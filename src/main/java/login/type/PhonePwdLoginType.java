/*
 * Describes the "PhonePwd" login entry. Resource getters give its label, icon and color ids, and
 * getLoginHandler returns a new handler object on each call that opens
 * "qihoo_account_phone_pwd_login_view". That handler's createCallback yields null, and its
 * isSupported returns false.
 */
package login.type;

import com.qihoo.cloudisk.R;

import android.content.Context;
import android.os.Bundle;

import app.core.auth.Callback;
import app.login.oauth.LoginCallback;
import app.res2.Drawable2;
import app.res2.StringIds;
import d.k.a.f.q.presenter.BasePresenter;
import lib.accounts.ui.base.core.view.LoginFlowHandler;

/**
 * 登录项预处理模块 - 手机号密码登录
 */
public class PhonePwdLoginType implements LoginType {
    // String 常量
    @Override
    public int getQuickLoginRes() {
        return StringIds.qihoo_accounts_quick_login_phone_pwd;
    }

    @Override
    public int getAuthRes() {
        return StringIds.qihoo_accounts_auth_phone_pwd;
    }

    // Drawable 常量
    @Override
    public int getPassiveIconRes() {
        // Shares this passive icon id with SmsLoginType; the regular icon from getIconRes differs.
        return Drawable2.icon_passive_main_sms;
    }

    @Override
    public int getIconRes() {
        return Drawable2.icon_quc_phone;
    }

    // Color 常量
    @Override
    public int getDefaultRes() {
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public String getKey() {
        // Equals the key registerDefaults maps to this class, so createLoginType(getKey())
        // rebuilds the same type.
        return "PhonePwd";
    }

    @Override
    public LoginFlowHandler getLoginHandler() {
        return new LoginFlowHandler() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public boolean handleNavigation(String key, BasePresenter presenter, Bundle data) {
                // The third argument is false when data is null or "qihoo_account_is_full_page" is
                // true. A bundle without that key reads the default false and so passes true.
                presenter.navigateWithFlag("qihoo_account_phone_pwd_login_view", data, !(data == null || data.getBoolean("qihoo_account_is_full_page", false)));
                return false;
            }

            @Override
            public Callback createCallback(Context context, Bundle data, LoginCallback callback) {
                // Returns null, so callers must cope with a missing Callback.
                return null;
            }

            @Override
            public boolean isDefault() {
                return true;
            }
        };
    }
}
