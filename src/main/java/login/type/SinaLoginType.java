/*
 * Describes the "Sina" login entry. Getters return its label, icon and color ids, and
 * getLoginHandler returns a DefaultFlowHandler subclass whose only override builds a WeiboLogin.
 * Navigation and the other handler methods are inherited unchanged.
 */
package login.type;

import com.qihoo.cloudisk.R;

import android.content.Context;
import android.os.Bundle;

import app.core.auth.Callback;
import app.login.oauth.LoginCallback;
import app.login.oauth.WeiboLogin;
import app.res2.Drawable2;
import app.res2.StringIds;
import lib.accounts.ui.base.core.view.DefaultFlowHandler;
import lib.accounts.ui.base.core.view.LoginFlowHandler;

/**
 * 预登录处理类 - 微博登录
 */
public class SinaLoginType implements LoginType {
    // String 常量
    @Override
    public int getQuickLoginRes() {
        return StringIds.qihoo_accounts_quick_login_sina;
    }

    @Override
    public int getAuthRes() {
        return StringIds.qihoo_accounts_auth_sina;
    }

    // Drawable 常量
    @Override
    public int getPassiveIconRes() {
        return Drawable2.icon_passive_main_weibo;
    }

    @Override
    public int getIconRes() {
        return Drawable2.icon_weibo;
    }

    // Color 常量
    @Override
    public int getDefaultRes() {
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public String getKey() {
        // Must match the "Sina" key in registerDefaults, including its capital S, for
        // createLoginType(getKey()) to find this class.
        return "Sina";
    }

    @Override
    public LoginFlowHandler getLoginHandler() {
        // A fresh handler is built on each call, so no state is shared between callers.
        return new DefaultFlowHandler() {
            @Override
            public Callback createCallback(Context context, Bundle data, LoginCallback callback) {
                // Each call wraps the given context, data and callback in a new WeiboLogin.
                return new WeiboLogin(context, data, callback);
            }
        };
    }
}
