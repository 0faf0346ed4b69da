/*
 * Sets up the global session for the account's current SDK user: with no user it returns early,
 * otherwise it logs in with a writable database if no session exists, or just switches the current
 * user. It then clears the user settings and stores the account's q and t login values. Any
 * exception is printed and swallowed, and the steps after it are skipped.
 */
package com.qihoo.cloudisk.base;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.database.DatabaseHelper;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;

public class SessionInitializer {
    public static void initUserSession() {
        try {
            SDKUser sdkUser = AccountManager.getInstance().getSdkUser();
            // With no account user the existing session and settings are left unchanged.
            if (sdkUser == null) {
                return;
            }
            //初始化user session
            if (!GlobalManager.getInstance().isLoggedIn()) {
                // prepare runs before login, both only on the first, not-logged-in path.
                GlobalManager.getInstance().prepare();
                GlobalManager.getInstance().login(sdkUser, DatabaseHelper.getInstance(App.getInstance()).getWritableDatabase());
            } else {
                GlobalManager.getInstance().setCurrentUser(sdkUser);
            }

            //初始化用户配置
            GlobalManager.getInstance().getUserSettings().reset();
            // The earlier reset keeps no values from a previous user next to the new q and t.
            GlobalManager.getInstance().getUserSettings().put("q", AccountManager.getInstance().getLoginQ());
            GlobalManager.getInstance().getUserSettings().put("t", AccountManager.getInstance().getLoginT());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
