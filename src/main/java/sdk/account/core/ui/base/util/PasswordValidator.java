package sdk.account.core.ui.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.cloudisk.R;

/**
 * Password check of the account pages (validate, check, checkPassword, isValid): empty, containing
 * a blank, shorter than 6 or longer than 20 characters is refused with the SDK's message.
 */
public class PasswordValidator {

    public static boolean validate(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            return EmailValidator.refuse(context, R.string.qihoo_accounts_valid_password_error_null);
        }
        if (password.contains(" ")) {
            return EmailValidator.refuse(context, R.string.qihoo_accounts_valid_password_error_blankspace);
        }
        if (password.length() < 6) {
            return EmailValidator.refuse(context, R.string.qihoo_accounts_valid_password_error_length_short);
        }
        if (password.length() > 20) {
            return EmailValidator.refuse(context, R.string.qihoo_accounts_valid_password_error_length_long);
        }
        return true;
    }

    public static boolean check(Context context, String password) {
        return validate(context, password);
    }

    public static boolean checkPassword(Context context, String password) {
        return validate(context, password);
    }

    public static boolean isValid(Context context, String password) {
        return validate(context, password);
    }
}
