package sdk.account.core.ui.base.util;

import android.content.Context;

/**
 * What an account page keeps for the e-mail activation step of a log-in: the mailbox address of the
 * account, the account (e-mail) and the password typed, so the activation page can send the mail
 * and log in again afterwards. Kept in memory for the running process.
 */
public final class LoginCache {

    private static String emailHost = "";
    private static String account = "";
    private static String password = "";

    private LoginCache() {
    }

    public static synchronized void setEmailHost(Context context, String url) {
        emailHost = url == null ? "" : url;
    }

    public static synchronized String getEmailHost(Context context) {
        return emailHost;
    }

    public static synchronized void setEmail(Context context, String email) {
        account = email == null ? "" : email;
    }

    public static synchronized String getCurrentAccount(Context context) {
        return account;
    }

    public static synchronized void clearCurrentAccount(Context context, String empty) {
        account = empty == null ? "" : empty;
    }

    public static synchronized void setPassword(Context context, String value) {
        password = value == null ? "" : value;
    }

    public static synchronized String getCurrentPassword(Context context) {
        return password;
    }

    public static synchronized void clearCurrentPassword(Context context, String empty) {
        password = empty == null ? "" : empty;
    }
}
