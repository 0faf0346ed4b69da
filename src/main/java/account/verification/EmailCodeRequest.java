/*
 * Sends an email verification code through an ApiRequest run by an AsyncStringRequestTask, then
 * parses the reply into VerifyInfoResponse and turns it into Callback outcomes. The Builder sets
 * defaults for the method name, the condition and the value sent as vtype. sendEmailCode checks
 * the network first, then assembles the parameters, attaching Q/T credentials only when both are
 * present, and executes the task. The parsed error code decides between success, captcha,
 * verify-required and generic failure. Unlike the ParamRequest-based requests, there is no onStart
 * notification.
 */
package account.verification;

import sdk.auth.core.account.network.NetworkChecker;

import android.content.Context;
import android.text.TextUtils;

import app.net.request.ApiRequest;
import app.net.request.AppConfig;
import net.jalvovia.HttpException;
import net.jalvovia.async.AsyncStringRequestTask;

public class EmailCodeRequest {

    private Context context;
    private AppConfig client;
    private String apiMethod;
    private String condition;
    /**
     * Filled from the builder's emailType, which has no setter, so it is always "loginEmail".
     */
    private String verifyType;
    private Callback callback;

    private EmailCodeRequest(Builder builder) {
        context = builder.context;
        client = builder.client;
        apiMethod = builder.apiMethod;
        condition = builder.condition;
        verifyType = builder.emailType;
        callback = builder.callback;
    }

    public void sendEmailCode(String account, String Q, String T, String sc, String uc, String email) {
        // With no network the request is never built: onFailure gets 10001/20100 and the message
        // text, and no task runs.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onFailure(10001, 20100, "网络异常，连接服务器时出错");
            }
            return;
        }
        final ApiRequest apiRequest = new ApiRequest(context, client, apiMethod);
        apiRequest.addParam("condition", condition);
        // emailtype is fixed at "8" on every call, whatever the builder holds.
        apiRequest.addParam("emailtype", "8");
        apiRequest.addParam("vtype", verifyType);

        if (!TextUtils.isEmpty(account)) {
            apiRequest.addParam("account", account);
        }
        // Credentials are set only when both Q and T are non-empty. If either is missing, the call
        // goes out without them instead of failing.
        if (!TextUtils.isEmpty(Q) && !TextUtils.isEmpty(T)) {
            apiRequest.setCredentials(Q, T);
        }
        // sc, uc and email go to addParam without the emptiness check that account gets.
        apiRequest.addParam("sc", sc);
        apiRequest.addParam("uc", uc);
        apiRequest.addParam("vt", email);
        new AsyncStringRequestTask(context, apiRequest) {

            @Override
            public void onSuccess(String resultData) {
                VerifyInfoResponse response = new VerifyInfoResponse();
                // If the body cannot be parsed, the caller gets 10002/20001 with no message, and
                // the error-code switch is skipped.
                if (!response.parse(resultData)) {
                    if (getCallback() != null) {
                        getCallback().onFailure(10002, 20001, null);
                    }
                    return;
                }
                // The parsed errorCode picks the outcome. 0 delivers the parsed response, and 5010
                // and 5011 trigger the two prompt callbacks. Any other code is reported as type
                // 10000 with the server's own code and message.
                switch (response.errorCode) {
                    case 0:
                        if (getCallback() != null) {
                            getCallback().onSuccess(response);
                        }
                        break;
                    case 5010:
                        if (getCallback() != null) {
                            getCallback().onCaptchaRequired();
                        }
                        break;
                    case 5011:
                        if (getCallback() != null) {
                            getCallback().onVerifyRequired();
                        }
                        break;
                    default:
                        if (getCallback() != null) {
                            getCallback().onFailure(10000, response.errorCode, response.errorMessage);
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (getCallback() != null) {
                    // Exceptions other than HttpException fall back to code 20107, while an
                    // HttpException supplies its own code. The error is reported to AppConfig only
                    // when a callback is set, because that call sits inside the null check.
                    int errorCode = 20107;
                    if (e instanceof HttpException) {
                        errorCode = ((HttpException) e).getErrorCode();
                    }
                    getCallback().onFailure(10001, errorCode, e.getMessage());
                    AppConfig.reportError(errorCode, e.getMessage(), e);
                }
            }
        }.execute();
    }

    private Callback getCallback() {
        return callback;
    }

    public interface Callback {
        //无网络、接口请求失败
        void onFailure(int type, int errCode, String errMsg);
        //接口返回成功
        void onSuccess(VerifyInfoResponse verifyInfo);
        //需要输入图片验证码
        void onCaptchaRequired();
        void onVerifyRequired();
    }

    public static final class Builder {

        private Context context;
        private AppConfig client;
        private Callback callback;
        private String apiMethod;
        private String condition;
        private String emailType;

        public Builder(Context context) {
            this.context = context;
            this.client = AppConfig.getInstance();
            this.apiMethod = "CommonAccount.sendCodeByEmail";
            this.condition = "1";
            this.emailType = "loginEmail";
        }

        public Builder setClient(AppConfig client) {
            this.client = client;
            return this;
        }

        public Builder setCondition(String condition) {
            this.condition = condition;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setApiMethod(String apiMethod) {
            this.apiMethod = apiMethod;
            return this;
        }

        public EmailCodeRequest build() {
            return new EmailCodeRequest(this);
        }
    }
}
