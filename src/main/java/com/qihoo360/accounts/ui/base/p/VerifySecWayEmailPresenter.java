package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import account.verification.CheckSecWayRequest;
import account.verification.EmailCodeRequest;
import account.verification.VerifyInfoResponse;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import d.k.a.f.q.presenter.Action10;
import d.k.a.f.q.presenter.BasePresenter;
import lib.accounts.ui.base.core.view.MessageViewActions;
import sdk.account.core.ui.base.util.EmailCodeValidator;
import sdk.account.core.ui.base.util.ErrorDialogManager;
import sdk.account.core.ui.base.util.ErrorMessages;

/**
 * Verifies one security way by e-mail (SecWaysPresenter opens it with buildVerifyArgs): a code is
 * sent to that address and checked with CommonAccount.checkSecWay; the verify token the server
 * answers opens the bind-phone page (qihoo_account_bind_mobile_vt), as the bind flow asks.
 */
public class VerifySecWayEmailPresenter extends BasePresenter<MessageViewActions> {

    public static Bundle buildVerifyArgs(String email, String vtype, String tips) {
        Bundle args = new Bundle();
        args.putString("qihoo_account_sec_way_email", email);
        args.putString("qihoo_account_sec_way_vtype", vtype);
        args.putString("qihoo_account_sec_way_tips", tips);
        return args;
    }

    public Bundle args;
    public String email;
    public String vtype;
    public String q;
    public String t;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        args = bundle;
        email = bundle.getString("qihoo_account_sec_way_email", "");
        vtype = bundle.getString("qihoo_account_sec_way_vtype", "");
        q = bundle.getString("qihoo_account_q");
        t = bundle.getString("qihoo_account_t");
        view.setEmail(email);
        view.setVerifyTips(bundle.getString("qihoo_account_sec_way_tips", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        view.setSendCodeAction(new Action10() {
            @Override
            public void call() {
                sendCode();
            }
        });
        view.setNextAction(new Action10() {
            @Override
            public void call() {
                verify();
            }
        });
    }

    public final void sendCode() {
        EmailCodeRequest.Builder builder = new EmailCodeRequest.Builder(activity);
        builder.setClient(AppConfig.getInstance());
        builder.setApiMethod("CommonAccount.sendCodeByEmail");
        // "1" targets the login e-mail (address passed as null), "2" the given address
        boolean loginEmail = "loginEmail".equals(vtype);
        builder.setCondition(loginEmail ? "1" : "2");
        builder.setCallback(new EmailCodeRequest.Callback() {
            @Override
            public void onFailure(int type, int errCode, String errMsg) {
                showError(type, errCode, errMsg);
            }

            @Override
            public void onSuccess(VerifyInfoResponse verifyInfo) {
                if (view != null) {
                    view.startCountdown();
                }
            }

            @Override
            public void onCaptchaRequired() {
                showError(10000, 1106, null);
            }

            @Override
            public void onVerifyRequired() {
                showError(10000, 1106, null);
            }
        });
        builder.build().sendEmailCode(loginEmail ? null : email, q, t, null, null, null);
    }

    public final void verify() {
        String code = view.getCode();
        if (!EmailCodeValidator.validateCode(activity, code)) {
            return;
        }
        CheckSecWayRequest.Builder builder = new CheckSecWayRequest.Builder(activity);
        builder.setCallback(new CheckSecWayRequest.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(DataResponse data) {
                JSONObject json = data.getJson();
                String vt = json == null ? null : json.optString("vt");
                if (!TextUtils.isEmpty(vt)) {
                    args.putString("qihoo_account_bind_mobile_vt", vt);
                }
                navigateWithFlag("qihoo_account_bind_mobile", args, true);
            }

            @Override
            public void onError(int type, int errCode, String errMsg, DataResponse response) {
                showError(type, errCode, errMsg);
            }
        });
        builder.build().checkSecWay(q, t, "bindMobile", vtype, code);
    }

    public final void showError(int type, int code, String message) {
        ErrorDialogManager.getInstance().show(activity, ErrorMessages.getMessage(activity, type, code, message));
    }
}
