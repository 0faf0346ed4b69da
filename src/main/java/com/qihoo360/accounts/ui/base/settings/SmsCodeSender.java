/*
 * Requests an SMS verification code from the account API, using settings fixed by a Builder. The
 * two public send methods feed one private routine. That routine rejects bad input, builds the
 * request parameters and the Q/T client parameters, then sends them through AccountRequest. The
 * reply is parsed into a CaptchaResponse for the ActionCallback, and error codes 5010 and 5011 go
 * to the two limit callbacks. setVoiceCode has to be called before a send to affect that request.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.AccountRequest;
import com.qihoo360.accounts.api.auth.callback.ActionCallback;
import com.qihoo360.accounts.api.auth.callback.ApiCallback;
import com.qihoo360.accounts.api.auth.core.ApiConfig;
import com.qihoo360.accounts.api.auth.core.model.ApiError;
import com.qihoo360.accounts.api.auth.core.model.CaptchaResponse;

import java.util.HashMap;

public class SmsCodeSender {
    private String smsScene;
    private Context context;
    private ApiConfig apiConfig;
    private String apiMethod;
    private String condition;
    private ActionCallback callback;

    /**
     * The Builder does not carry this flag; only setVoiceCode changes it, and each request reads
     * it to add smstype=voice.
     */
    private boolean voiceCode = false;

    /**
     * Copies every builder field except voiceCode, which starts false on each new sender.
     */
    private SmsCodeSender(Builder builder) {
        this.context = builder.context;
        this.apiConfig = builder.apiConfig;
        this.apiMethod = builder.apiMethod;
        this.condition = builder.condition;
        this.smsScene = builder.smsScene;
        this.callback = builder.callback;
    }

    public void setVoiceCode(boolean voiceCode) {
        this.voiceCode = voiceCode;
    }

    public static final class Builder {
        private Context context;
        /**
         * Defaults used when the matching setter is never called; condition applies only when an
         * account is passed with the request.
         */
        private ApiConfig apiConfig = ApiConfig.getDefault();
        private String apiMethod = "CommonAccount.sendSmsCodeNew";
        private String smsScene;
        private String condition = "2";
        private ActionCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApiConfig(ApiConfig apiConfig) {
            this.apiConfig = apiConfig;
            return this;
        }

        public Builder setSmsScene(String smsScene) {
            this.smsScene = smsScene;
            return this;
        }

        public Builder setCondition(String condition) {
            this.condition = condition;
            return this;
        }

        public Builder setCallback(ActionCallback callback) {
            this.callback = callback;
            return this;
        }

        public SmsCodeSender build() {
            return new SmsCodeSender(this);
        }
    }

    /**
     * Variant without captcha: sc and uc are null, so only vt can be added.
     */
    public void sendSmsCode(final String q, final String t, final String vt, String account) {
        requestSmsCode(q, t, null, null, vt, account);
    }

    /**
     * Captcha variant: vt is null, and sc/uc are sent only if both are non-empty.
     */
    public void sendSmsCodeWithCaptcha(String q, String t, String sc, String uc, String account) {
        requestSmsCode(q, t, sc, uc, null, account);
    }

    private void requestSmsCode(final String q, final String t, final String sc, final String uc, final String vt, String account) {
        // both the Q and the T cookie are missing
        if (TextUtils.isEmpty(q) && TextUtils.isEmpty(t)) {
            // With no callback set, each rejection returns silently and no request is made.
            if (callback != null) {
                callback.onError(10002, 20015, null);
            }
            return;
        }
        // a captcha answer was given without its captcha
        if (TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            if (callback != null) {
                callback.onError(10002, 20016, null);
            }
            return;
        }
        // Wraps the caller's callback so that server replies reach it in a parsed or classified
        // form.
        final AccountRequest request = new AccountRequest(context, apiConfig, new ApiCallback() {

            @Override
            public void onSuccess(ApiError response) {
                CaptchaResponse captchaResponse = new CaptchaResponse();
                // An unparsable reply body is reported as error 10002/20001 instead of reaching
                // onSuccess.
                if (!captchaResponse.parse(response.getContent())) {
                    if (callback != null) {
                        callback.onError(10002, 20001, null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(captchaResponse);
                }
            }

            @Override
            public void onError(int eType, int eCode, String eMsg, ApiError response) {
                // Only these two codes get their own callbacks; every other error is passed
                // through unchanged.
                if (eCode == 5010) {
                    if (callback != null) {
                        callback.onCaptchaLimit();
                    }
                } else if (eCode == 5011) {
                    if (callback != null) {
                        callback.onSmsLimit();
                    }
                } else {
                    if (callback != null) {
                        callback.onError(eType, eCode, eMsg);
                    }
                }
            }
        });

        HashMap<String, String> params = new HashMap<String, String>();

        if (!TextUtils.isEmpty(smsScene)) {
            params.put("sms_scene", smsScene);
        }

        // A non-empty account sends the builder's condition ("2" by default); without one,
        // condition is forced to "1" whatever the builder set.
        if (!TextUtils.isEmpty(account)) {
            params.put("account", account);
            params.put("condition", condition);
        } else {
            params.put("condition", "1");
        }

        // Because uc without sc was rejected above, this drops only an sc given without uc, which
        // sends no captcha fields at all.
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            params.put("sc", sc);
            params.put("uc", uc);
        }

        if (!TextUtils.isEmpty(vt)) {
            params.put("vt", vt);
        }

        if (voiceCode) {
            params.put("smstype", "voice");
        }

        // Q and T travel as client parameters, not in params; one of them may be empty, since only
        // both empty is rejected.
        HashMap<String, String> clientParams = new HashMap<String, String>() {
            {
                put("Q", q);
                put("T", t);
            }
        };
        request.send(apiMethod, params, clientParams);
    }

}
