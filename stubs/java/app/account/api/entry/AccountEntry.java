// Stand-in for the account SDK's entry (sign-in service; SDK core missing from the tree): opens the SDK's own account screen (AddAccountActivity) on its login or register page, and holds the accounts in memory (register, log in; a wrong password or an empty field is refused).
package app.account.api.entry;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;

import java.util.HashMap;
import java.util.Map;

public class AccountEntry {

    public static final String ACCOUNT_ACTIVITY = "com.qihoo360.accounts.ui.a.AddAccountActivity";
    public static final String LOGIN_PAGE = "qihoo_account_login_view";
    public static final String REGISTER_PAGE = "qihoo_account_mobile_register_input";

    public static final int ERROR_EMPTY_FIELD = 5001;
    public static final int ERROR_WRONG_PASSWORD = 5009;
    public static final int ERROR_NO_ACCOUNT = 5003;
    public static final int ERROR_ACCOUNT_EXISTS = 5004;

    public static void startLogin(Activity activity, Bundle options, Bundle extra, int requestCode) {
        start(activity, options, LOGIN_PAGE, requestCode);
    }

    public static void startRegister(Activity activity, Bundle options, Bundle extra, int requestCode) {
        start(activity, options, REGISTER_PAGE, requestCode);
    }

    public static void start(Activity activity, Bundle options, String firstPage, int requestCode) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity.getPackageName(), ACCOUNT_ACTIVITY));
        if (options != null) {
            intent.putExtras(options);
        }
        intent.putExtra("qihoo_account_first_page", firstPage);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The answer of register and login: the account, or an error code and message. */
    public static class Result {
        public final QihooAccount account;
        public final int errorCode;
        public final String errorMessage;

        public Result(QihooAccount account, int errorCode, String errorMessage) {
            this.account = account;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public boolean isSuccess() {
            return account != null;
        }
    }

    public static final class Entry {
        final String password;
        final QihooAccount account;

        Entry(String password, QihooAccount account) {
            this.password = password;
            this.account = account;
        }
    }

    public static final Map<String, Entry> accounts = new HashMap<>();
    public static int nextQid = 10001;

    public static synchronized Result register(String name, String password) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            return new Result(null, ERROR_EMPTY_FIELD, "account and password must not be empty");
        }
        if (accounts.containsKey(name)) {
            return new Result(null, ERROR_ACCOUNT_EXISTS, "account already registered");
        }
        String qid = String.valueOf(nextQid++);
        QihooAccount account = new QihooAccount(name, qid, "q-" + qid, "t-" + qid, true, new Bundle());
        accounts.put(name, new Entry(password, account));
        return new Result(account, 0, null);
    }

    public static synchronized Result login(String name, String password) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            return new Result(null, ERROR_EMPTY_FIELD, "account and password must not be empty");
        }
        Entry entry = accounts.get(name);
        if (entry == null) {
            return new Result(null, ERROR_NO_ACCOUNT, "account does not exist");
        }
        if (!entry.password.equals(password)) {
            return new Result(null, ERROR_WRONG_PASSWORD, "wrong password");
        }
        return new Result(entry.account, 0, null);
    }

    /** A found password: the account's password becomes the new one (the old one is refused from now on). */
    public static synchronized Result resetPassword(String name, String password) {
        Entry entry = name == null ? null : accounts.get(name);
        if (entry == null) {
            return new Result(null, ERROR_NO_ACCOUNT, "account does not exist");
        }
        if (TextUtils.isEmpty(password)) {
            return new Result(null, ERROR_EMPTY_FIELD, "password must not be empty");
        }
        accounts.put(name, new Entry(password, entry.account));
        return new Result(entry.account, 0, null);
    }

    /** The registered account of this name, or null (a log-in by SMS code needs no password). */
    public static synchronized QihooAccount find(String name) {
        Entry entry = name == null ? null : accounts.get(name);
        return entry == null ? null : entry.account;
    }

    /** The result Intent the account screen returns: the account under "data". */
    public static Intent resultIntent(QihooAccount account) {
        Intent data = new Intent();
        data.putExtra("data", account);
        return data;
    }
}
