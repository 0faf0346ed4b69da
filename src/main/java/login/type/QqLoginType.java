/*
 * Describes the "qq" login entry. Resource getters give its label, icon and color ids, and
 * getLoginHandler extends DefaultFlowHandler, overriding only createCallback to build a QqLogin.
 * All other handler behavior comes from DefaultFlowHandler.
 */
package login.type;

import com.qihoo.cloudisk.R;

import android.content.Context;
import android.os.Bundle;

import app.core.auth.Callback;
import app.login.oauth.LoginCallback;
import app.login.oauth.QqLogin;
import app.res2.Drawable2;
import app.res2.StringIds;
import lib.accounts.ui.base.core.view.DefaultFlowHandler;
import lib.accounts.ui.base.core.view.LoginFlowHandler;

/**
 * 预登录处理类 - QQ登录
 */
public class QqLoginType implements LoginType {
    // String 常量
    @Override
    public int getQuickLoginRes() {
        return StringIds.qihoo_accounts_quick_login_qq;
    }

    @Override
    public int getAuthRes() {
        return StringIds.qihoo_accounts_auth_qq;
    }

    // Drawable 常量
    @Override
    public int getPassiveIconRes() {
        return Drawable2.icon_passive_main_qq;
    }

    @Override
    public int getIconRes() {
        return Drawable2.icon_qq;
    }

    // Color 常量
    @Override
    public int getDefaultRes() {
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public String getKey() {
        // Equals the key registerDefaults maps to this class, so createLoginType(getKey()) builds
        // another QqLoginType.
        return "qq";
    }

    @Override
    public LoginFlowHandler getLoginHandler() {
        // A new anonymous handler is created on every getLoginHandler call.
        return new DefaultFlowHandler() {
            @Override
            public Callback createCallback(Context context, Bundle data, LoginCallback callback) {
                // A new QqLogin is made per call from the same context, data and callback passed
                // in.
                return new QqLogin(context, data, callback);
            }
        };
    }
}
