package sdk.account.core.ui.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.cloudisk.R;

/**
 * The SDK's error texts. An error comes as (type, code, message): type 10000 is an answer of the
 * account server (its errmsg is shown), 10001 a network failure (20100: no network), 10002 data the
 * SDK could not use (20001 bad data, 20002 unreadable data; 201015/201016/201017 the security check's
 * leaked / leaked-and-limited / weak password notice), 10003 a third-party login error.
 * getMessage and its other names give the text to show; an empty server text falls back to the
 * SDK's default message.
 * The code predicates (shouldKeepCaptcha and its other names) tell a captcha error (1106: a captcha
 * must be entered), for which the page keeps its captcha flow instead of restarting it.
 */
public class ErrorMessages {

    public static final int TYPE_SERVER = 10000;
    public static final int TYPE_NETWORK = 10001;
    public static final int TYPE_DATA = 10002;
    public static final int CODE_NO_NETWORK = 20100;
    public static final int CODE_BAD_DATA = 20001;
    public static final int CODE_TRANS_DATA = 20002;
    public static final int CODE_CAPTCHA_REQUIRED = 1106;

    public static String getMessage(Context context, int type, int code, String message) {
        if (type == TYPE_NETWORK) {
            return context.getString(code == CODE_NO_NETWORK
                    ? R.string.qihoo_accounts_dialog_error_no_network : R.string.qihoo_accounts_dialog_error_http_error);
        }
        if (type == TYPE_DATA && TextUtils.isEmpty(message)) {
            if (code == CODE_BAD_DATA) {
                return context.getString(R.string.qihoo_accounts_dialog_error_bad_data);
            }
            if (code == CODE_TRANS_DATA) {
                return context.getString(R.string.qihoo_accounts_dialog_error_trans_data);
            }
            if (code == 201015 || code == 201016 || code == 201017) {
                return context.getString(code == 201017 ? R.string.qihoo_accounts_weak_pwd
                        : code == 201016 ? R.string.qihoo_accounts_leak_pwd_limit : R.string.qihoo_accounts_leak_pwd);
            }
        }
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return context.getString(R.string.qihoo_accounts_dialog_error_message_default);
    }

    public static String getErrorMessage(Context context, int type, int code, String message) {
        return getMessage(context, type, code, message);
    }

    /** A failure answer given as (code, status, server text). */
    public static String format(Context context, int code, int status, String message) {
        return getMessage(context, TYPE_SERVER, status, message);
    }

    /** Nothing to remember for a code: the page shows the message it gets from getMessage. */
    public static void handleErrorCode(int code) {
    }

    public static boolean shouldKeepCaptcha(int code) {
        return code == CODE_CAPTCHA_REQUIRED;
    }

    public static boolean isCaptchaError(int code) {
        return code == CODE_CAPTCHA_REQUIRED;
    }

    public static boolean isFatalCode(int code) {
        return code == CODE_CAPTCHA_REQUIRED;
    }

    public static boolean isCaptchaRefreshError(int code) {
        return code == CODE_CAPTCHA_REQUIRED;
    }

    public static boolean isRetryError(int code) {
        return code == CODE_CAPTCHA_REQUIRED;
    }

    public static boolean isKnownError(int code) {
        return code == CODE_CAPTCHA_REQUIRED;
    }

    public static boolean isRetryable(int code) {
        return code == CODE_CAPTCHA_REQUIRED;
    }

    public static boolean isRecoverable(int code) {
        return code == CODE_CAPTCHA_REQUIRED;
    }

    public static boolean isVerifyRequired(int code) {
        return code == CODE_CAPTCHA_REQUIRED;
    }

    public static boolean shouldShowError(int code) {
        return code == CODE_CAPTCHA_REQUIRED;
    }
}
