/*
 * Pushes the account's current user into the global session. If no session exists it logs the user
 * in; otherwise it only replaces the stored user. It then refills the local cache with the user
 * name and phone. Without a user it does nothing, and any exception is printed and swallowed, so
 * callers get no failure signal.
 */
package app.fragment;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.database.DatabaseHelper;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import app.cloud.client.feature.account.AccountManager;
import app.manager.GlobalManager;

public class SessionSyncHelper {

    public static void syncSession() {
        try {
            SDKUser sdkUser = AccountManager.getInstance().getSdkUser();
            if (sdkUser == null) {
                return;
            }
            if (!GlobalManager.getInstance().isLoggedIn()) {
                GlobalManager.getInstance().clearStopFlag();
                GlobalManager.getInstance()
                        .onUserLogin(
                                sdkUser,
                                DatabaseHelper.getInstance(App.getInstance()).getWritableDatabase()
                        );
            } else {
                GlobalManager.getInstance().setUser(sdkUser); // 更新session
            }
            // Clearing first means no earlier entry remains beside the two keys written below.
            GlobalManager.getInstance().getLocalCache().clear();
            GlobalManager.getInstance().getLocalCache().put("q",
                    AccountManager.getInstance().getUserName());
            GlobalManager.getInstance().getLocalCache().put("t",
                    AccountManager.getInstance().getPhone());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
