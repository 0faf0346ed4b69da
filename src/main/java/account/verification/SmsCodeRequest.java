/*
 * Requests an SMS verification code through ParamRequest and reports through a FullCallback. The
 * Builder sets the context, AppConfig, method name, a default condition and an optional scene. The
 * two public entry points differ only in whether they pass vt or the sc/uc pair, and both funnel
 * into doSendSms. That method validates Q/T and sc/uc, builds the parameter map and maps the
 * server reply onto FullCallback methods. setUseVoice is not exposed by the Builder, so it must be
 * called on the built object before sending.
 */
package account.verification;

import android.content.Context;
import android.text.TextUtils;

import account.api.ParamRequest;
import app.net.callback.DataCallback;
import app.net.callback.FullCallback;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import app.net.request.response.ExtendedResponse;

import java.util.HashMap;
import java.util.Map;

public class SmsCodeRequest {
    private Context context;
    private AppConfig client;
    private String apiMethod;
    private String smsScene;
    private String condition;
    private FullCallback callback;
    /**
     * Defaults to false and is read at send time, so changing it between sends affects only later
     * calls.
     */
    private boolean useVoice = false;

    private SmsCodeRequest(final Builder builder) {
        context = builder.context;
        client = builder.client;
        apiMethod = builder.apiMethod;
        condition = builder.condition;
        smsScene = builder.smsScene;
        callback = builder.callback;
    }

    /**
     * 发送短信验证码
     *
     * @param Q 用户 Q 值
     * @param T 用户 T 值
     */
    public void sendSmsCode(final String Q, final String T, final String vt, String account) {
        // Passes null for sc and uc, so the sc/uc check and parameters are skipped.
        doSendSms(Q, T, null, null, vt, account);
    }

    /**
     * 发送短信验证码
     *
     * @param Q 用户 Q 值
     * @param T 用户 T 值
     */
    public void sendSmsCodeWithType(final String Q, final String T, final String sc, final String uc,
                                    String account) {
        // Passes null for vt, so no vt parameter is sent.
        doSendSms(Q, T, sc, uc, null, account);
    }

    public final void doSendSms(final String Q, final String T, final String sc, final String uc,
                                final String vt, String account) {
        // No onStart is called here, so the first callback a caller may see is this 10002/20015
        // error. It is raised only when both Q and T are empty.
        if (TextUtils.isEmpty(Q) && TextUtils.isEmpty(T)) {
            if (callback != null) {
                callback.onError(10002, 20015, null);
            }
            return;
        }
        // A uc without an sc fails with 20016. The reverse, sc without uc, is not rejected; it
        // simply leaves both out of the parameters below.
        if (TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            if (callback != null) {
                callback.onError(10002, 20016, null);
            }
            return;
        }
        ParamRequest request = new ParamRequest(context, client, new DataCallback() {
            @Override
            public void onDataReceived(DataResponse response) {
                ExtendedResponse resp = new ExtendedResponse();
                // The raw JSON is parsed again into ExtendedResponse. A failed parse reports
                // 10002/20001; otherwise onUserInfo receives the parsed result.
                if (!resp.parse(response.getRawJson())) {
                    if (getCallback() != null) {
                        getCallback().onError(10002, 20001, null);
                    }
                    return;
                }
                if (getCallback() != null) {
                    getCallback().onUserInfo(resp);
                }
            }

            @Override
            public void onDataReceivedWithCode(int type, int code, String message, DataResponse response) {
                // Code 5010 is routed to onCancel and 5011 to onSuccess. Every other code goes to
                // onError with the values unchanged.
                if (code == 5010) {
                    if (null != getCallback()) {
                        getCallback().onCancel();
                    }
                } else if (code == 5011) {
                    if (null != getCallback()) {
                        getCallback().onSuccess();
                    }
                } else {
                    if (null != getCallback()) {
                        getCallback().onError(type, code, message);
                    }
                }
            }
        });
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(smsScene)) {
            params.put("sms_scene", smsScene);
        }
        // condition comes from the builder only when an account is given. Without an account it is
        // forced to "1", overriding any setCondition value.
        if (!TextUtils.isEmpty(account)) {
            params.put("account", account);
            params.put("condition", condition);
        } else {
            params.put("condition", "1");
        }
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            params.put("sc", sc);
            params.put("uc", uc);
        }
        if (!TextUtils.isEmpty(vt)) {
            params.put("vt", vt);
        }
        //使用语音发送
        if (useVoice) {
            params.put("smstype", "voice");
        }
        request.request(apiMethod, params, new HashMap<String, String>() {
            {
                put("Q", Q);
                put("T", T);
            }
        });
    }

    private FullCallback getCallback() {
        return callback;
    }

    public void setUseVoice(boolean useVoice) {
        this.useVoice = useVoice;
    }

    public static final class Builder {

        private Context context;
        private AppConfig client;
        private String apiMethod;
        private String smsScene;
        private String condition;
        private FullCallback callback;

        public Builder(Context context) {
            this.context = context;
            this.client = AppConfig.getInstance();
            this.apiMethod = "CommonAccount.sendSmsCodeNew";
            this.condition = "2";
        }

        public Builder setClient(AppConfig client) {
            this.client = client;
            return this;
        }

        public Builder setCondition(String condition) {
            this.condition = condition;
            return this;
        }

        public Builder setCallback(FullCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setSmsScene(String smsScene) {
            this.smsScene = smsScene;
            return this;
        }

        public SmsCodeRequest build() {
            return new SmsCodeRequest(this);
        }
    }
}
