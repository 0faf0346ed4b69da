package sdk.account.core.ui.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.cloudisk.R;

/**
 * Code checks of the account pages. Two arguments: an image captcha or e-mail code must not be
 * empty. Three arguments (code, voice code enabled): an SMS or voice code must not be empty. A
 * refused code shows the SDK's message.
 */
public class EmailCodeValidator {

    public static boolean validateCaptcha(Context context, String code) {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(code.trim())) {
            return EmailValidator.refuse(context, R.string.qihoo_accounts_image_captcha_null);
        }
        return true;
    }

    public static boolean validate(Context context, String code) {
        return validateCaptcha(context, code);
    }

    public static boolean check(Context context, String code) {
        return validateCaptcha(context, code);
    }

    public static boolean checkCaptcha(Context context, String code) {
        return validateCaptcha(context, code);
    }

    public static boolean checkCode(Context context, String code) {
        return validateCaptcha(context, code);
    }

    public static boolean isValid(Context context, String code) {
        return validateCaptcha(context, code);
    }

    public static boolean isValidCaptcha(Context context, String code) {
        return validateCaptcha(context, code);
    }

    public static boolean validateCode(Context context, String code) {
        return validateCaptcha(context, code);
    }

    public static boolean validateVerifyCode(Context context, String code) {
        return validateCaptcha(context, code);
    }

    public static boolean validateSmsCode(Context context, String code, boolean voiceCodeEnabled) {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(code.trim())) {
            return EmailValidator.refuse(context, voiceCodeEnabled
                    ? R.string.qihoo_accounts_sms_code_null_v : R.string.qihoo_accounts_sms_code_null);
        }
        return true;
    }

    public static boolean validate(Context context, String code, boolean voiceCodeEnabled) {
        return validateSmsCode(context, code, voiceCodeEnabled);
    }

    public static boolean validateCode(Context context, String code, boolean voiceCodeEnabled) {
        return validateSmsCode(context, code, voiceCodeEnabled);
    }

    public static boolean validateInput(Context context, String code, boolean voiceCodeEnabled) {
        return validateSmsCode(context, code, voiceCodeEnabled);
    }

    public static boolean checkSmsCode(Context context, String code, boolean voiceCodeEnabled) {
        return validateSmsCode(context, code, voiceCodeEnabled);
    }

    public static boolean isValidSmsCode(Context context, String code, boolean voiceCodeEnabled) {
        return validateSmsCode(context, code, voiceCodeEnabled);
    }
}
