/*
 * Changes the login email through ParamRequest and reports to a Callback, in the same shape as the
 * email-binding request but with its own method name and parameter key. The Builder fixes the
 * context, the AppConfig singleton and the method. modifyLoginEmail fires onStart and stops when
 * both Q and T are empty. Otherwise it sends the email and code as optional parameters, with Q and
 * T in a separate map, and on success returns the Q and T values found in the response map.
 */
package account.verification;

import android.content.Context;
import android.text.TextUtils;

import account.api.ParamRequest;
import app.net.callback.DataCallback;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;

import java.util.HashMap;
import java.util.Map;

public class ModifyLoginEmailRequest {

    private Context context;
    private AppConfig client;
    private String apiMethod;
    private Callback callback;

    private ModifyLoginEmailRequest(Builder builder) {
        context = builder.context;
        client = builder.client;
        apiMethod = builder.apiMethod;
        callback = builder.callback;
    }

    /**
     * email is sent under loginEmail and smsCode under emscode. Either one is omitted when null or
     * empty.
     */
    public void modifyLoginEmail(final String Q, final String T, final String email, final String smsCode) {
        if (callback != null) {
            callback.onStart();
        }
        // One empty value among Q and T still passes. Both must be empty to raise the 10002/20015
        // error, which follows the onStart already sent.
        if (TextUtils.isEmpty(Q) && TextUtils.isEmpty(T)) {
            if (callback != null) {
                callback.onError(10002, 20015, null, null);
            }
            return;
        }
        ParamRequest request = new ParamRequest(context, client, new DataCallback() {
            @Override
            public void onDataReceived(DataResponse response) {
                if (getCallback() != null) {
                    // The values are read from the response's map under the same Q and T keys used
                    // for the request.
                    getCallback().onSuccess(response.getMap().get("Q"), response.getMap().get("T"));
                }
            }

            @Override
            public void onDataReceivedWithCode(int type, int errorCode, String message, DataResponse response) {
                if (getCallback() != null) {
                    getCallback().onError(type, errorCode, message, response);
                }
            }
        });
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(email)) {
            params.put("loginEmail", email);
        }
        if (!TextUtils.isEmpty(smsCode)) {
            params.put("emscode", smsCode);
        }
        request.request(apiMethod, params, new HashMap<String, String>() {
            {
                put("Q", Q);
                put("T", T);
            }
        });
    }

    private Callback getCallback() {
        return callback;
    }

    public interface Callback {
        void onStart();
        void onSuccess(String Q, String T);
        void onError(int type, int errCode, String errMsg, DataResponse response);
    }

    public static final class Builder {

        private Context context;
        private AppConfig client;
        private Callback callback;
        private String apiMethod;

        public Builder(Context context) {
            this.context = context;
            this.client = AppConfig.getInstance();
            this.apiMethod = "CommonAccount.modifyLoginEmail";
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ModifyLoginEmailRequest build() {
            return new ModifyLoginEmailRequest(this);
        }
    }
}
