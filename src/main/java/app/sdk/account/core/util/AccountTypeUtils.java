package app.sdk.account.core.util;

import android.text.TextUtils;

/**
 * The kind of account typed on a log-in page: 0 an e-mail address, 1 a phone number (5 to 15
 * digits), 2 any other account name.
 */
public final class AccountTypeUtils {

    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_NAME = 2;

    private AccountTypeUtils() {
    }

    public static int getType(String account) {
        if (!TextUtils.isEmpty(account) && account.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) {
            return TYPE_EMAIL;
        }
        if (!TextUtils.isEmpty(account) && account.matches("^\\d{5,15}$")) {
            return TYPE_PHONE;
        }
        return TYPE_NAME;
    }
}
