/*
 * Describes the "SMS" login entry. Getters return its label, icon and color ids, and
 * getLoginHandler returns a handler that opens "qihoo_account_sms_phone_login_view". Its
 * createCallback yields null and its isSupported returns false.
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
 * 预登录处理类 - 短信登录
 */
public class SmsLoginType implements LoginType {
    // String 常量
    @Override
    public int getQuickLoginRes() {
        return StringIds.qihoo_accounts_quick_login_phone;
    }

    @Override
    public int getAuthRes() {
        return StringIds.qihoo_accounts_auth_phone;
    }

    // Drawable 常量
    @Override
    public int getPassiveIconRes() {
        // Same passive icon id as PhonePwdLoginType; getIconRes returns a different icon.
        return Drawable2.icon_passive_main_sms;
    }

    @Override
    public int getIconRes() {
        return Drawable2.icon_quc_sms;
    }

    // Color 常量
    @Override
    public int getDefaultRes() {
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public String getKey() {
        // Uppercase, matching registerDefaults exactly; a lookup with "sms" would return null.
        return "SMS";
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
                // Flag rule: false for null data or a bundle with "qihoo_account_is_full_page" set
                // true; an empty bundle gives true.
                presenter.navigateWithFlag("qihoo_account_sms_phone_login_view", data, !(data == null || data.getBoolean("qihoo_account_is_full_page", false)));
                return false;
            }

            @Override
            public Callback createCallback(Context context, Bundle data, LoginCallback callback) {
                // No Callback is built for this type, so null reaches the caller, who must handle
                // it.
                return null;
            }

            @Override
            public boolean isDefault() {
                return true;
            }
        };
    }
}
