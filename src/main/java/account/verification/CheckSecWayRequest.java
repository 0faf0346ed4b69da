/*
 * Issues a security-way check call through ParamRequest and relays the result to a Callback. The
 * Builder supplies the context, the AppConfig singleton and the method name. checkSecWay fires
 * onStart and rejects calls that have neither Q nor T. It then sends sensop, vtype and vc as
 * optional parameters, with Q and T in a separate map. Unlike the email requests, success hands
 * over the whole DataResponse instead of extracting values from it.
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

public class CheckSecWayRequest {

    private Context context;
    private AppConfig client;
    private String apiMethod;
    private Callback callback;

    private CheckSecWayRequest(Builder builder) {
        context = builder.context;
        client = builder.client;
        apiMethod = builder.apiMethod;
        callback = builder.callback;
    }

    public void checkSecWay(final String Q, final String T, final String sensop, final String vtype, final String vc) {
        if (callback != null) {
            callback.onStart();
        }
        // Only the case where both Q and T are empty stops here, with 10002/20015 and a null
        // message and response. onStart has already been delivered before this error.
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
                    getCallback().onSuccess(response);
                }
            }

            @Override
            public void onDataReceivedWithCode(int type, int errorCode, String message, DataResponse response) {
                if (getCallback() != null) {
                    getCallback().onError(type, errorCode, message, response);
                }
            }
        });
        // Each of sensop, vc and vtype is added only when non-empty, so a call with all three
        // empty sends an empty parameter map.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(sensop)) {
            params.put("sensop", sensop);
        }
        if (!TextUtils.isEmpty(vc)) {
            params.put("vc", vc);
        }
        if (!TextUtils.isEmpty(vtype)) {
            params.put("vtype", vtype);
        }
        request.request(apiMethod, params, new HashMap<String, String>() {
            {
                put("Q", Q);
                put("T", T);
            }
        });
    }

    /**
     * The anonymous DataCallback reads the callback through this accessor when the response
     * arrives, not when the request is built.
     */
    private Callback getCallback() {
        return callback;
    }

    /**
     * onSuccess receives the raw DataResponse. onError receives the type, code, message and
     * response exactly as ParamRequest reports them.
     */
    public interface Callback {
        void onStart();
        void onSuccess(DataResponse data);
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
            this.apiMethod = "CommonAccount.checkSecWay";
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public CheckSecWayRequest build() {
            return new CheckSecWayRequest(this);
        }
    }
}
