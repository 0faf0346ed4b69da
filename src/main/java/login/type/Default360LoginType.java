/*
 * Describes the "default_360" login entry. Getters return its label, icon and color ids, and
 * getLoginHandler returns a handler that navigates to "qihoo_account_login_view" without building
 * a Callback. It implements LoginType directly, so none of BaseLoginType's shared resources apply
 * here.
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
 * 登录项预处理模块 - 默认360
 */
public class Default360LoginType implements LoginType {
    // String 常量
    @Override
    public int getQuickLoginRes() {
        return StringIds.qihoo_accounts_quick_login_360;
    }

    @Override
    public int getAuthRes() {
        return StringIds.qihoo_accounts_auth_360;
    }

    // Drawable 常量
    @Override
    public int getPassiveIconRes() {
        return Drawable2.icon_passive_main_account;
    }

    @Override
    public int getIconRes() {
        return Drawable2.icon_quc_account;
    }

    // Color 常量
    @Override
    public int getDefaultRes() {
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public String getKey() {
        // Matches the key under which registerDefaults stores this class, so
        // createLoginType(getKey()) builds another instance of it.
        return "default_360";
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
                // Same flag rule as the other types: false for null data or a bundle with
                // "qihoo_account_is_full_page" set true, otherwise true.
                presenter.navigateWithFlag("qihoo_account_login_view", data, !(data == null || data.getBoolean("qihoo_account_is_full_page", false)));
                return false;
            }

            @Override
            public Callback createCallback(Context context, Bundle data, LoginCallback callback) {
                // No Callback is built, so callers get null and must handle that case.
                return null;
            }

            @Override
            public boolean isDefault() {
                return true;
            }
        };
    }
}
