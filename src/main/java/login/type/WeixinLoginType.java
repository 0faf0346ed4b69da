/*
 * Describes the "weixin" login entry. Resource getters give its label, icon and color ids, and
 * getLoginHandler extends DefaultFlowHandler, overriding only createCallback so it builds a
 * CodeLogin. Every other handler method is inherited.
 */
package login.type;

import com.qihoo.cloudisk.R;

import android.content.Context;
import android.os.Bundle;

import app.core.auth.Callback;
import app.login.oauth.CodeLogin;
import app.login.oauth.LoginCallback;
import app.res2.Drawable2;
import app.res2.StringIds;
import lib.accounts.ui.base.core.view.DefaultFlowHandler;
import lib.accounts.ui.base.core.view.LoginFlowHandler;

/**
 * 预登录处理类 - 微信登录
 */
public class WeixinLoginType implements LoginType {
    // String 常量
    @Override
    public int getQuickLoginRes() {
        return StringIds.qihoo_accounts_quick_login_wechat;
    }

    @Override
    public int getAuthRes() {
        return StringIds.qihoo_accounts_auth_wechat;
    }

    // Drawable 常量
    @Override
    public int getPassiveIconRes() {
        return Drawable2.icon_passive_main_weixin;
    }

    @Override
    public int getIconRes() {
        return Drawable2.icon_weixin;
    }

    // Color 常量
    @Override
    public int getDefaultRes() {
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public String getKey() {
        // Equals the key registerDefaults maps to this class, so createLoginType(getKey()) builds
        // another WeixinLoginType.
        return "weixin";
    }

    @Override
    public LoginFlowHandler getLoginHandler() {
        // A new anonymous handler is returned on every call.
        return new DefaultFlowHandler() {
            @Override
            public Callback createCallback(Context context, Bundle data, LoginCallback callback) {
                // Unlike the other DefaultFlowHandler types, this one builds a CodeLogin rather
                // than a class named after the login type, passing through the given context, data
                // and callback.
                return new CodeLogin(context, data, callback);
            }
        };
    }
}
