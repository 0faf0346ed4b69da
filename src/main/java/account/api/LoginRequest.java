/*
 * Logs a user in with a password or an SMS code. login validates the input, builds a
 * UserIntf.login ApiRequest and runs it asynchronously, then handleResponse maps the server reply
 * onto ApiListener callbacks. loginWithPassword and loginWithSmsCode pass an empty string for the
 * credential they don't use, and never ignore the captcha. On success the response headers go to
 * UserInfoResponse.ensureCredentials before a token object is built for the trimmed username. The
 * constructor requires a listener, so the callbacks are called without null checks.
 */
package account.api;

import sdk.account.base.common.util.PasswordHasher;

import android.content.Context;
import android.text.TextUtils;

import app.net.callback.ApiListener;
import app.net.request.ApiRequest;
import app.net.request.AppConfig;
import app.net.request.response.UserInfoResponse;
import net.jalvovia.HttpException;
import net.jalvovia.async.AsyncStringRequestTask;
import net.jalvovia.async.TaskExecutor;
import sdk.auth.core.account.network.NetworkChecker;

import java.util.Map;

/**
 * @Brief {@link LoginRequest#login login} 封装了用户登录的操作
 */

public class LoginRequest {

    public final Context context;
    public final AppConfig config;
    public final ApiListener listener;

    public LoginRequest(Context context, AppConfig config, ApiListener listener) {

        this.context = context;
        this.config = config;
        this.listener = listener;
        // The check runs after the fields are assigned, but the exception still stops the object
        // from being returned. Every usable instance therefore has a non-null listener.
        if (listener == null) {
            throw new NullPointerException("listener is Null!");
        }
    }

    /**
     * passwd or smscode must be non-empty, and both may be sent together. head_type is required. A
     * captchaSc without captchaUc is rejected. A captchaUc alone passes validation but is not
     * added to the request.
     */
    public final void login(String account, String passwd, String smscode, String captchaSc, String captchaUc
            , boolean ignoreCaptcha, String head_type, String sec_type, String fields) {
        // account must be non-null, because trim is called before any validation.
        final String user = account.trim();

        if (!NetworkChecker.isNetworkAvailable(context)) {
            listener.onJsonResponseWithCode(10001, 20100, "not network", null);
            return;
        }

        // Example: user "alice", passwd "", smscode "123456", head_type "s" passes. The same call
        // with smscode "" fails with 10002/20015.
        if (TextUtils.isEmpty(user) || (TextUtils.isEmpty(passwd) && TextUtils.isEmpty(smscode))
                || TextUtils.isEmpty(head_type)) {
            listener.onJsonResponseWithCode(10002, 20015, "error input", null);
            return;
        } else if (!TextUtils.isEmpty(captchaSc) && TextUtils.isEmpty(captchaUc)) {
            listener.onJsonResponseWithCode(10002, 20016, "empty captcha", null);
            return;
        }

        ApiRequest request = new ApiRequest(context, config, "UserIntf.login");
        request.addParam("username", user);
        if (!TextUtils.isEmpty(passwd)) {
            // Only the output of PasswordHasher.hash is sent. The plain password is never added as
            // a parameter.
            String pwd = PasswordHasher.hash(passwd);
            request.addParam("password", pwd);
        }
        if (!TextUtils.isEmpty(smscode)) {
            request.addParam("smscode", smscode);
        }
        // An empty or null fields argument falls back to a fixed default list of profile fields.
        if (TextUtils.isEmpty(fields)) {
            request.addParam("fields", "qid,username,nickname,loginemail,head_pic,mobile");
        } else {
            request.addParam("fields", fields);
        }
        request.addParam("sec_type", sec_type);
        request.addParam("head_type", head_type);
        request.addParam("is_keep_alive", "1");
        if (ignoreCaptcha) {
            request.addParam("ignore_captcha", "1");
        }
        // The two captcha values are sent together or not at all.
        if (!TextUtils.isEmpty(captchaSc) && !TextUtils.isEmpty(captchaUc)) {
            request.addParam("sc", captchaSc);
            request.addParam("uc", captchaUc);
        }

        new AsyncStringRequestTask(context, request) {

            @Override
            public void onSuccess(String responseText) {
                // The headers are read here and passed on, so that handleResponse can give them to
                // ensureCredentials.
                Map<String, String> headers = getResponseHeaders();
                dispatchResponse(LoginRequest.this, user, responseText, headers);
            }

            @Override
            public void onFailure(Exception exception) {
                int code = 20107;

                if (exception instanceof HttpException) {
                    code = ((HttpException) exception).getErrorCode();
                }
                getListener(LoginRequest.this).onJsonResponseWithCode(10001, code, exception.getMessage(), null);
                // Transport failures are both reported to the listener and passed to
                // AppConfig.reportError. A server error reply goes through handleResponse instead
                // and is not reported this way.
                AppConfig.reportError(code, exception.getMessage(), exception);
            }
        }.executeOnExecutor(TaskExecutor.executor);
    }

    /**
     * The body must be non-empty and must parse before errorCode is read. Codes 5010, 5011,
     * 20000/20005 and 155000 each go to their own callback, and 0 is success. Any other code goes
     * to onJsonResponseWithCode with category 10000.
     */
    public final void handleResponse(String uname, String responseText, Map<String, String> headers) {
        final int RESPONSE_SENDING = 5010;
        final int RESPONSE_FINISHING = 5011;
        final int NEED_REBIND_USER_EMAIL = 20000;
        final int NEED_REBIND_MAIL_EMAIL = 20005;

        if (TextUtils.isEmpty(responseText)) {
            listener.onJsonResponseWithCode(10002, 20001, "bad json", null);
            return;
        }

        UserInfoResponse response = new UserInfoResponse("user");
        if (!response.parse(responseText)) {
            listener.onJsonResponseWithCode(10002, 20001, "bad json", null);
            return;
        }
        final int code = response.errorCode;
        if (code == RESPONSE_SENDING) {
            listener.onStart();
        } else if (code == RESPONSE_FINISHING) {
            listener.onComplete();
        } else if (code == NEED_REBIND_USER_EMAIL || code == NEED_REBIND_MAIL_EMAIL) {
            listener.onKeyValue(response.errorDetail.optString("loginEmail"),
                    response.errorDetail.optString("mailHostUrl"));
        } else if (code == 155000) {
            listener.onJsonResponse(code, response.errorMessage, response.errorDetail);
        } else if (code == 0) {
            // errorCode 0 alone is not enough. A missing uid is reported as 20001, and a false
            // ensureCredentials as 20002. Either one ends without onTokenReceived.
            if (TextUtils.isEmpty(response.uid)) {
                listener.onJsonResponseWithCode(10002, 20001, "bad json", null);
                return;
            }
            if (!response.ensureCredentials(headers)) {
                listener.onJsonResponseWithCode(10002, 20002, "bad serverdata", null);
                return;
            }
            // uname is the trimmed account captured in login, not a value read from the response.
            listener.onTokenReceived(response.toTokenInfo(uname));
        } else {
            listener.onJsonResponseWithCode(10000, code, response.errorMessage, response.errorDetail);
        }
    }

    public static ApiListener getListener(LoginRequest loginRequest) {
        return loginRequest.listener;
    }

    /**
     * Static bridge that lets the anonymous task call handleResponse on the outer instance.
     */
    public static void dispatchResponse(LoginRequest loginRequest, String uname, String responseText, Map<String, String> headers) {
        loginRequest.handleResponse(uname, responseText, headers);
    }


    /**
     * Password login: smscode is passed as empty, so passwd must be non-empty to pass validation.
     */
    public final void loginWithPassword(String account, String passwd, String captchaSc, String captchaUc
            , String head_type, String sec_type, String fields) {
        this.login(account, passwd, "", captchaSc, captchaUc, false, head_type, sec_type, fields);
    }

    /**
     * SMS login: passwd is empty, so no password parameter is sent and smsCode must be non-empty.
     */
    public final void loginWithSmsCode(String account, String smsCode, String captchaSc, String captchaUc
            , String head_type, String sec_type, String fields) {
        this.login(account, "", smsCode, captchaSc, captchaUc, false, head_type, sec_type, fields);
    }


}
