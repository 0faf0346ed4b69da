// Stand-in for the account SDK core's log-in record (the SDK core is missing from the tree): which log-in type and which account name were used last, as the SDK's analytics report them; kept in memory.
package sdk.account.lib.ui.base.util;

import android.content.Context;

public class CaptchaLogger {

    private static String lastType = "";
    private static String lastLogin = "";

    public CaptchaLogger(Context context) {
    }

    public void logAccount(String loginType) {
        synchronized (CaptchaLogger.class) {
            lastType = loginType == null ? "" : loginType;
        }
    }

    public void logLogin(String accountName) {
        synchronized (CaptchaLogger.class) {
            lastLogin = accountName == null ? "" : accountName;
        }
    }
}
