/*
 * Resolves how a signed-in account gets a mobile number bound, driven by the Q and T values
 * carried in the launch Bundle. onCreate unpacks the Bundle written by buildBindArgs, and onResume
 * hands fetchSecWays to the pending task. fetchSecWays asks the server for the account's security
 * ways, which SecWaysResponse decodes through parseSecWays. The reply then either binds the stored
 * secure mobile through bindMobile, or moves to the security-ways page or the bind-mobile page.
 * The loading dialog and savedState are shared across these steps, and every failure ends the
 * activity with result code 2835.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import account.api.ParamRequest;
import account.api.UserInfoRequest;

import app.net.callback.DataCallback;
import app.net.callback.StatusCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;

import app.account.strings.AccountStrings;

import com.qihoo360.accounts.ui.base.model.SecWaysModel;
import d.k.a.f.q.presenter.BasePresenter;
import d.k.a.f.q.presenter.MobileBindCallback;
import sdk.account.core.ui.base.util.DialogUtil;
import sdk.account.core.ui.base.util.ErrorDialogManager;
import sdk.account.core.ui.base.util.ErrorMessages;
import sdk.account.core.ui.base.util.PendingTask;
import sdk.account.core.ui.base.util.RequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowBindMobilePresenter extends BasePresenter<Object> {
    public TimeoutDialog loadingDialog;
    public MobileBindCallback bindCallback;
    public String queryQ, queryT;
    public HashMap<String, String> queryParams;

    /**
     * Packs the callback, Q and T under the same keys that onCreate reads back, so a caller can
     * start this flow with the returned Bundle.
     */
    public static Bundle buildBindArgs(MobileBindCallback callback, String queryQ, String queryT) {
        Bundle args = new Bundle();
        args.putSerializable("qihoo_account_bind_mobile_callback", callback);
        args.putString("qihoo_account_q", queryQ);
        args.putString("qihoo_account_t", queryT);
        return args;
    }

    public final void fetchSecWays(HashMap<String, String> params) {
        // queryParams stays null unless both Q and T were non-empty in onCreate, so a missing
        // value ends up here and closes the activity with 2835.
        if (null == params || params.isEmpty()) {
            ErrorDialogManager.getInstance().showErrorDialog(activity,
                    ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_not_login));
            activity.finishWithResultCode(2835, null);
            return;
        }

        // The dialog is kept in loadingDialog so that the branches below, bindMobile's callbacks
        // and clearViews can dismiss or cancel it.
        loadingDialog = RequestManager.getInstance().showTimeoutDialog(activity, 11, new TimeoutDialog.DismissListener() {
            @Override
            public void onTimeout(Dialog dialog) {
                dialog.dismiss();
            }
        });

        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), new DataCallback() {
            @Override
            public void onDataReceived(DataResponse resp) {
                final SecWaysModel secWays = ((SecWaysResponse) resp).secWays;
                final String verifyToken = ((SecWaysResponse) resp).verifyToken;
                // The branch runs 300 ms later on a Handler bound to the calling thread's Looper.
                // The loading dialog stays up through the delay and, on the bind path, until
                // bindMobile reports back.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A secure mobile number wins over any email. For example, zone "12" and
                        // number "345" are joined into "12345" and bound with the stored Q and T.
                        if (null != secWays && null != secWays.mSecMobile && !TextUtils.isEmpty(secWays.mSecMobile.mNumber)) {
                            String mobile = secWays.mSecMobile.mZone + secWays.mSecMobile.mNumber;
                            bindMobile(mobile, queryQ, queryT);
                        } else if (null != secWays && !(TextUtils.isEmpty(secWays.mLoginEmail) && TextUtils.isEmpty(secWays.mSecEmail))) {
                            Bundle secWaysArgs = SecWaysPresenter.createArgs(secWays, verifyToken);
                            // The security-ways arguments are merged into the same Bundle object
                            // that onCreate received, so they also stay in savedState afterwards.
                            savedState.putAll(secWaysArgs);
                            DialogUtil.dismissDialog(activity, loadingDialog);
                            navigateWithFlag("qihoo_account_sec_ways", savedState, true);
                        } else {
                            DialogUtil.dismissDialog(activity, loadingDialog);
                            navigateWithFlag("qihoo_account_bind_mobile", savedState, true);
                        }
                    }
                }, 300);
            }

            @Override
            public void onDataReceivedWithCode(int type, int code, String msg, DataResponse response) {
                DialogUtil.dismissDialog(activity, loadingDialog);
                ErrorDialogManager.getInstance().showErrorDialog(activity, ErrorMessages.getMessage(activity, type, code, msg));
                activity.finishWithResultCode(2835, null);
            }
        });

        // The parse hook turns the raw reply into a SecWaysResponse, whose parseJson fills secWays
        // and verifyToken before onDataReceived casts resp back to that type.
        request.execute("AccountToken.getSecWays", null, params, null, new ParamRequest.ParamCallback() {
            @Override
            public DataResponse parse(String raw) {
                SecWaysResponse response = new SecWaysResponse();
                response.parse(raw);
                return response;
            }
        });
    }

    /**
     * Returns null only when data is null. Missing email keys come back as empty strings from
     * optString. mSecMobile is set only when "secMobile" holds both "zone" and "number". If either
     * is missing, getString throws, the exception is swallowed, and the emails read so far are
     * kept.
     */
    public final SecWaysModel parseSecWays(JSONObject data) {
        SecWaysModel secWays = null;
        if (null != data) {
            secWays = new SecWaysModel();
            try {
                secWays.mSecEmail = data.optString("secEmail");
                secWays.mLoginEmail = data.optString("loginEmail");

                SecWaysModel.SecMobile secMobile = new SecWaysModel.SecMobile();
                JSONObject obj = data.optJSONObject("secMobile");
                if (null != obj) {
                    secMobile.mZone = obj.getString("zone");
                    secMobile.mNumber = obj.getString("number");
                    secWays.mSecMobile = secMobile;
                }
            } catch (JSONException e) {
                // ignore
            }
        }

        return secWays;
    }

    public final void bindMobile(String mobile, String q, String t) {
        // Status and result errors only show a message and leave the activity open. Only a token
        // ends the flow.
        UserInfoRequest request = new UserInfoRequest(activity, AppConfig.getInstance(), new StatusCallback() {
            @Override
            public void onStatus(int type, int code, String msg) {
                DialogUtil.dismissDialog(activity, loadingDialog);
                ErrorDialogManager.getInstance().showErrorDialog(activity, ErrorMessages.getMessage(activity, type, code, msg));
            }

            @Override
            public void onResult(int type, int code, String msg) {
                DialogUtil.dismissDialog(activity, loadingDialog);
                ErrorDialogManager.getInstance().showErrorDialog(activity, ErrorMessages.getMessage(activity, type, code, msg));
            }

            @Override
            public void onTokenInfo(TokenInfo tokenInfo) {
                DialogUtil.dismissDialog(activity, loadingDialog);
                // The optional callback sees the token before the activity closes with result
                // 2834. The account is returned in the activity's own Intent under
                // "qihoo_account_user_info".
                if (null != bindCallback)
                    bindCallback.onBind(activity, tokenInfo);

                Intent data = activity.getIntent();
                Bundle result = new Bundle();
                result.putParcelable("qihoo_account_user_info", tokenInfo.toQihooAccount());
                data.putExtras(result);
                activity.finishWithResultCode(2834, data);
            }

            @Override
            public void onMessage(String msg) {
            }
        });
        request.fetchUserInfo(mobile, q, t);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // savedState keeps a reference to the incoming Bundle itself, so later putAll calls change
        // this same Bundle.
        savedState = state;
        bindCallback = (MobileBindCallback) state.getSerializable("qihoo_account_bind_mobile_callback");
        queryQ = state.getString("qihoo_account_q");
        queryT = state.getString("qihoo_account_t");
        // The server parameters are built only when both values are present. The keys "Q" and "T"
        // are sent as the request parameters.
        if (!TextUtils.isEmpty(queryQ) && !TextUtils.isEmpty(queryT)) {
            queryParams = new HashMap<>();
            queryParams.put("Q", queryQ);
            queryParams.put("T", queryT);
        }
    }

    @Override
    public void clearViews() {
        // The dialog is cancelled before the base class clears its views, so a pending request
        // cannot leave it showing.
        DialogUtil.cancelDialog(loadingDialog);
        super.clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        pendingTask.register(new PendingTask.Callback() {
            @Override
            public void execute() {
                fetchSecWays(queryParams);
            }
        });
    }

    public Bundle savedState;

    public PendingTask pendingTask = new PendingTask();

    /**
     * A non-static inner class, so parseJson can call the enclosing presenter's parseSecWays.
     */
    public class SecWaysResponse extends DataResponse {
        public SecWaysModel secWays;
        public String verifyToken;

        @Override
        public void parseJson(JSONObject jsonObject) {
            super.parseJson(jsonObject);

            secWays = parseSecWays(jsonObject.optJSONObject("secways"));
            // A missing "vt" leaves verifyToken as an empty string, not null.
            verifyToken = jsonObject.optString("vt");
        }
    }
}
