package sdk.account.core.ui.base.util;

import android.text.TextUtils;

/**
 * Account text forms of the account pages. mask (and its other names normalize, normalizeAccount,
 * encode) gives the account as it is stored and shown after a login: trimmed, a mainland phone
 * number without its "+86"/"0086" prefix. maskPhone/maskMobile and maskEmail hide the middle of a
 * phone number or of an e-mail's name for display.
 */
public class MaskUtils {

    public static String mask(String account) {
        if (account == null) {
            return null;
        }
        String value = account.trim();
        if (value.startsWith("+86")) {
            return value.substring(3);
        }
        if (value.startsWith("0086")) {
            return value.substring(4);
        }
        return value;
    }

    public static String normalize(String account) {
        return mask(account);
    }

    public static String normalizeAccount(String account) {
        return mask(account);
    }

    public static String encode(String account) {
        return mask(account);
    }

    public static String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static String maskMobile(String mobile) {
        return maskPhone(mask(mobile));
    }

    public static String maskEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return email;
        }
        int at = email.indexOf('@');
        if (at <= 1) {
            return email;
        }
        return email.charAt(0) + "***" + email.substring(at - 1);
    }
}
