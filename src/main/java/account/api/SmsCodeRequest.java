/*
 * Requests an SMS or voice verification code. SmsCodeBuilder collects the context, config, API
 * name (default CommonAccount.sendSmsCodeNew), condition (default "0"), scene and a FullCallback,
 * and build copies them into a SmsCodeRequest. The sendSms variants all end in sendSmsCode. It
 * validates locally, builds the request, runs it on the shared executor and routes the reply to
 * FullCallback by errorCode. Every callback is guarded, so with a null listener the request is
 * still sent but nothing is reported back.
 */
package account.api;

import android.content.Context;
import android.text.TextUtils;

import app.net.callback.FullCallback;
import app.net.request.ApiRequest;
import app.net.request.AppConfig;
import app.net.request.response.ExtendedResponse;
import net.jalvovia.HttpException;
import net.jalvovia.async.AsyncStringRequestTask;
import net.jalvovia.async.TaskExecutor;
import sdk.auth.core.account.network.NetworkChecker;

/**
 * @Brief {@link SmsCodeRequest#sendSmsWithCaptcha(String, String, String) sendSms}
 * 封装了获取短信验证码的操作
 */

public class SmsCodeRequest {

    /**
     * The fields are public and mutable and may be changed after build. voice and the extra
     * credential pair are the only settings that don't come from the builder.
     */
    public Context context;
    public AppConfig config;
    public FullCallback listener;
    public String apiName;
    public String condition;
    public String smsScene;
    /**
     * When true, smstype=voice is added to the request.
     */
    public boolean voice = false;
    /**
     * The extra pair is applied through setCredentials only when both values are non-empty. With
     * these default values nothing is set.
     */
    public String extraName = "";
    public String extraValue = "";

    /**
     * Private, so instances come only from SmsCodeBuilder.build. The builder's values are copied
     * once, so later builder changes don't affect this request.
     */
    private SmsCodeRequest(SmsCodeBuilder smsV1Builder) {
        this.context = SmsCodeBuilder.getContext(smsV1Builder);
        this.config = SmsCodeBuilder.getConfig(smsV1Builder);
        this.apiName = SmsCodeBuilder.getApiName(smsV1Builder);
        this.condition = SmsCodeBuilder.getCondition(smsV1Builder);
        this.smsScene = SmsCodeBuilder.getSmsScene(smsV1Builder);
        this.listener = SmsCodeBuilder.getListener(smsV1Builder);
    }

    public void sendSms(String account) {

        this.sendSmsWithCaptcha(account, null, null);
    }

    public void sendSmsWithVerifyType(String account, String vt) {

        this.sendSmsCode(account, null, null, vt);
    }

    public void sendSmsWithCaptcha(String account, String captchaSc, String captchaUc) {

        this.sendSmsCode(account, captchaSc, captchaUc, null);
    }

    /**
     * Validation runs in this order: network, then a non-empty account, then the captcha pair. A
     * uc without sc is rejected with 20016, while an sc without uc passes and neither captcha
     * value is sent. Every early exit, including no network, reports category 10002.
     */
    public void sendSmsCode(String account, String captchaSc, String captchaUc, String vt) {
        if (!NetworkChecker.isNetworkAvailable(context)) {

            if (listener != null) {
                listener.onError(10002, 20100, null);
            }
            return;
        }

        if (TextUtils.isEmpty(account)) {
            if (listener != null) {
                listener.onError(10002, 20015, null);
            }
            return;
        } else if (TextUtils.isEmpty(captchaSc) && !TextUtils.isEmpty(captchaUc)) {
            if (listener != null) {
                listener.onError(10002, 20016, null);
            }
            return;
        }

        // Trimming happens after the emptiness check. An account of only spaces passes validation
        // and is sent as an empty string.
        final String value = account.trim();

        ApiRequest request = new ApiRequest(context, config, apiName);
        request.addParam("account", value);
        // condition is always sent. It is "0" unless the builder changed it.
        request.addParam("condition", condition);
        if (!TextUtils.isEmpty(extraName) && !TextUtils.isEmpty(extraValue)) {
            request.setCredentials(extraName, extraValue);
        }
        if (!TextUtils.isEmpty(smsScene)) {
            request.addParam("sms_scene", smsScene);
        }
        if (!TextUtils.isEmpty(captchaSc) && !TextUtils.isEmpty(captchaUc)) {
            request.addParam("sc", captchaSc);
            request.addParam("uc", captchaUc);
        }
        if (!TextUtils.isEmpty(vt)) {
            request.addParam("vt", vt);
        }
        if (voice) {
            request.addParam("smstype", "voice");
        }

        new AsyncStringRequestTask(context, request, null) {
            @Override
            public void onSuccess(String responseText) {
                ExtendedResponse response = new ExtendedResponse();

                // An unparseable body is reported as 10002/20001 before errorCode is looked at.
                if (!response.parse(responseText)) {
                    if (listener != null) {
                        listener.onError(10002, 20001, null);
                    }
                    return;
                }
                final int code = response.errorCode;
                // Code 0 delivers the whole ExtendedResponse through onUserInfo. 5010 maps to
                // onCancel and 5011 to onSuccess, so onSuccess does not mean code 0.
                if (0 == code) {
                    if (listener != null) {
                        listener.onUserInfo(response);
                    }
                } else if (5010 == code) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                } else if (5011 == code) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    if (listener != null) {
                        listener.onError(10000, response.errorCode, response.errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // The AppConfig.reportError call sits inside the null check, so with no listener
                // failures are not reported there either.
                if (listener != null) {
                    int code = 20107;

                    if (exception instanceof HttpException) {
                        code = ((HttpException) exception).getErrorCode();
                    }
                    listener.onError(10001, code, exception.getMessage());
                    AppConfig.reportError(code, exception.getMessage(), exception);
                }
            }
        }.executeOnExecutor(TaskExecutor.executor);
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    /**
     * AppConfig.getInstance() is read when the builder is created, and setConfig replaces it.
     * setListener is optional.
     */
    public static final class SmsCodeBuilder {
        public Context context = null;
        public AppConfig config = AppConfig.getInstance();
        public FullCallback listener;
        public String apiName = "CommonAccount.sendSmsCodeNew";
        public String condition = "0";
        public String smsScene;


        public SmsCodeBuilder(Context context) {
            this.context = context;
        }

        public SmsCodeBuilder setConfig(AppConfig config) {
            this.config = config;
            return this;
        }

        public SmsCodeBuilder setCondition(String condition) {
            this.condition = condition;
            return this;
        }

        public SmsCodeBuilder setListener(FullCallback callback) {
            this.listener = callback;
            return this;
        }

        public SmsCodeBuilder setSmsScene(String smsScene) {
            this.smsScene = smsScene;
            return this;
        }

        /**
         * Each call creates a new, independent request from the builder's current values.
         */
        public SmsCodeRequest build() {
            return new SmsCodeRequest(this);
        }

        public static Context getContext(SmsCodeBuilder smsV1Builder) {
            return smsV1Builder.context;
        }

        public static AppConfig getConfig(SmsCodeBuilder smsV1Builder) {
            return smsV1Builder.config;
        }

        public static FullCallback getListener(SmsCodeBuilder smsV1Builder) {
            return smsV1Builder.listener;
        }

        public static String getApiName(SmsCodeBuilder smsV1Builder) {
            return smsV1Builder.apiName;
        }

        public static String getCondition(SmsCodeBuilder smsV1Builder) {
            return smsV1Builder.condition;
        }

        public static String getSmsScene(SmsCodeBuilder smsV1Builder) {
            return smsV1Builder.smsScene;
        }
    }

    public static FullCallback getListener(SmsCodeRequest smsV1) {
        return smsV1.listener;
    }
}
