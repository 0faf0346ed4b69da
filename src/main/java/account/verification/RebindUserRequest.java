/*
 * Sends a UserInfo.rebind call through ParamRequest, taking the context and callback per call
 * instead of through a builder. onStart fires first. The bind app, uid and qid values go in the
 * first map and Q and T in the second, and success carries no data back.
 */
package account.verification;

import android.content.Context;

import account.api.ParamRequest;
import app.net.callback.DataCallback;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;

import java.util.HashMap;

public class RebindUserRequest {

    /**
     * Unlike the other requests here, nothing checks Q, T or the bind values before sending, so
     * empty values are passed to ParamRequest as given.
     */
    public void rebindUser(Context context, final String bindApp, final String bindUid,
                           final String bindQid, final String Q, final String T,
                           final Callback callback) {
        if (callback != null) {
            callback.onStart();
        }
        ParamRequest request = new ParamRequest(context, AppConfig.getInstance(), new DataCallback() {
            @Override
            public void onDataReceived(DataResponse response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onDataReceivedWithCode(int type, int code, String message, DataResponse data) {
                if (callback != null) {
                    callback.onError(type, code, message, data);
                }
            }
        });
        request.request("UserInfo.rebind", new HashMap<String, String>() {
            {
                put("bindapp", bindApp);
                put("binduid", bindUid);
                put("bindqid", bindQid);
            }
        }, new HashMap<String, String>() {
            {
                put("Q", Q);
                put("T", T);
            }
        });
    }

    public interface Callback {
        void onStart();
        void onSuccess();
        void onError(int type, int errCode, String errMsg, DataResponse data);
    }
}
