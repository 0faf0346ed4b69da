package sdk.account.core.ui.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.qihoo.cloudisk.R;

/**
 * Input checks of the account pages. Each check shows the SDK's own message for a refused value
 * and returns false.
 * E-mail (check, checkEmail, isValid, validateEmail): empty, containing a blank, or not an e-mail.
 * Login account (validate(ctx, account), isValidAccount): empty.
 * Phone number (the four-argument names and isMobileValid): empty, containing a blank, or not
 * matching the country's phone pattern.
 */
public class EmailValidator {

    public static boolean refuse(Context context, int messageId) {
        if (context != null) {
            Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public static boolean validateEmail(Context context, String email) {
        if (TextUtils.isEmpty(email)) {
            return refuse(context, R.string.qihoo_accounts_valid_email_error_null);
        }
        if (email.contains(" ")) {
            return refuse(context, R.string.qihoo_accounts_valid_email_error_blankspace);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return refuse(context, R.string.qihoo_accounts_valid_email_error_no_email);
        }
        return true;
    }

    public static boolean check(Context context, String email) {
        return validateEmail(context, email);
    }

    public static boolean checkEmail(Context context, String email) {
        return validateEmail(context, email);
    }

    public static boolean isValid(Context context, String email) {
        return validateEmail(context, email);
    }

    public static boolean validate(Context context, String account) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(account.trim())) {
            return refuse(context, R.string.qihoo_accounts_valid_login_error_empty_username);
        }
        return true;
    }

    public static boolean isValidAccount(Context context, String account) {
        return validate(context, account);
    }

    public static boolean isMobileValid(Context context, String phone, String pattern) {
        if (TextUtils.isEmpty(phone)) {
            return refuse(context, R.string.qihoo_accounts_valid_phone_error_null);
        }
        if (phone.contains(" ")) {
            return refuse(context, R.string.qihoo_accounts_valid_phone_error_blankspace);
        }
        if (!TextUtils.isEmpty(pattern) && !phone.matches(pattern)) {
            return refuse(context, R.string.qihoo_accounts_valid_phone_error_no_number);
        }
        return true;
    }

    public static boolean validatePhone(Context context, String phone, String countryCode, String pattern) {
        return isMobileValid(context, phone, pattern);
    }

    public static boolean validateMobile(Context context, String phone, String countryCode, String pattern) {
        return isMobileValid(context, phone, pattern);
    }

    public static boolean validate(Context context, String phone, String countryCode, String pattern) {
        return isMobileValid(context, phone, pattern);
    }

    public static boolean checkPhone(Context context, String phone, String countryCode, String pattern) {
        return isMobileValid(context, phone, pattern);
    }

    public static boolean checkMobile(Context context, String phone, String countryCode, String pattern) {
        return isMobileValid(context, phone, pattern);
    }

    public static boolean isValidPhone(Context context, String phone, String countryCode, String pattern) {
        return isMobileValid(context, phone, pattern);
    }

    public static boolean isValidMobile(Context context, String phone, String countryCode, String pattern) {
        return isMobileValid(context, phone, pattern);
    }

    public static boolean validateAccount(Context context, String phone, String countryCode, String pattern) {
        return isMobileValid(context, phone, pattern);
    }
}
