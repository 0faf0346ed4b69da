package login.type;

import lib.accounts.ui.base.core.view.LoginFlowHandler;

/**
 * The registry builds implementations reflectively, so they need a public no-arg constructor.
 */
public interface LoginType {
    // String 常量
    int getQuickLoginRes();
    int getAuthRes();

    // Drawable 常量
    int getPassiveIconRes();
    int getIconRes();

    // Color 常量
    int getDefaultRes();

    // 登录处理逻辑
    LoginFlowHandler getLoginHandler();

    // 登录类型标识
    String getKey();
}
