/*
 * After login, checks whether the account's password is flagged weak or leaked and, if so, shows a
 * warning dialog before handing the TokenInfo to the callback. check stores the TokenInfo in
 * result; onClick and onActivityResult both read it, so check must run first. Confirming the
 * dialog opens a password-change web page with request code 1. The activity result for that
 * request either fetches user info again with the returned tokens or reports the stored result as
 * a login success.
 */
package d.k.a.f.q.presenter;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.ResourceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import account.api.UserInfoRequest;
import app.net.callback.StatusCallback;
import app.net.model.TokenInfo;
import app.net.request.AppConfig;

import com.qihoo.cloudisk.R;
import sdk.account.core.ui.base.util.DialogManager;
import d.k.a.f.q.r.cache.AltStringStore;

import org.json.JSONObject;

public class SecurityCheckPresenter implements DialogManager.DialogListener {

    public final Callback callback;
    public final Activity activity;
    public Dialog dialog;
    /**
     * Set only by check; holds the tokens passed to the web page and the info reported when the
     * flow ends.
     */
    public TokenInfo result;

    public SecurityCheckPresenter(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(Dialog dialog, int code) {
        dismissDialog();
        if (code == R.id.qihoo_accounts_dialog_ok) {
            Bundle params = new Bundle();
            params.putString("title", getString(R.string.qihoo_accounts_webview_chpwd));
            params.putString("url", "https://i.accounts.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1");
            // The web page gets the login's access and refresh tokens under the same Q and T keys
            // that onActivityResult later reads back.
            params.putString("Q", result.accessToken);
            params.putString("T", result.refreshToken);
            params.putString("qid", result.qid);
            params.putBoolean("leak.pwd.from.login", true);
            callback.openWebView(params, 1);
        } else {
            // The other button ends in one of two ways. A leak with limitWhenLeak clears the
            // AltStringStore and reports login success. Otherwise the callback receives onDismiss2
            // followed by the token info.
            if (isLeak(result) && result.limitWhenLeak) {
                new AltStringStore(activity).clear();
                callback.onLoginSuccess(result);
            } else {
                callback.onDismiss2();
                callback.onTokenInfo(result);
            }
        }
    }

    /**
     * Both flags must be true. For example, isLeak true with noticeWhenLeak false counts as no
     * leak, so no dialog is shown for it.
     */
    public final boolean isLeak(TokenInfo userInfo) {
        return userInfo.noticeWhenLeak && userInfo.isLeak;
    }

    public final void dismissDialog() {
        DialogUtil.dismiss(activity, dialog);
    }

    /**
     * Without a needed check, the info passes straight to onTokenInfo and loading is left to the
     * callback.
     */
    public void check(TokenInfo userInfo) {
        this.result = userInfo;

        if (needsSecurityCheck(userInfo)) {
            callback.hideLoading();
            showDialog(userInfo);
        } else {
            callback.onTokenInfo(userInfo);
        }

    }

    public final boolean isWeak(TokenInfo userInfo) {
        return userInfo.noticeWhenWeak && userInfo.isWeak;
    }

    public final void showDialog(TokenInfo userInfo) {
        // weak-password notice unless the password has leaked
        int errorCode = 201017;
        // For example, leak plus limitWhenLeak gives 201016, leak without the limit gives 201015,
        // and weak only keeps 201017.
        if (isLeak(userInfo)) {
            errorCode = userInfo.limitWhenLeak
                    ? 201016
                    : 201015;
        }
        dialog = DialogManager.getInstance().showDialog(activity,
                this,
                1, 10002, errorCode, "");
    }

    public final String getString(int res) {
        return ResourceUtils.getString(activity, res);
    }

    public final boolean needsSecurityCheck(TokenInfo userInfo) {
        return isLeak(userInfo) || isWeak(userInfo);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the password-change page's request code 1 is handled.
        if (requestCode != 1) {
            return;
        }
        dismissDialog();
        // Anything other than result code 1 with data, such as the user backing out of the page,
        // still completes the login with the original result.
        boolean done = resultCode == 1 && data != null;
        if (done) {
            String accessToken = data.getStringExtra("Q");
            String refreshToken = data.getStringExtra("T");
            submitVerification(result.appId, accessToken, refreshToken);
        } else {
            if (callback != null) {
                callback.onLoginSuccess(result);
            }
        }

    }

    public final void submitVerification(String appId, String accessToken, String refreshToken) {
        // Success is reported through onTokenInfo without calling hideLoading, while both failure
        // paths hide loading first. onStatus and onResult both become onError with a null JSON
        // object. onResult passes its status as the error code and its result string as the
        // message. onMessage is ignored.
        callback.onDismiss2();
        new UserInfoRequest(activity, AppConfig.getInstance(), new StatusCallback() {
            @Override
            public void onStatus(int requestCode, int errorCode, String errorMessage) {
                callback.hideLoading();
                callback.onError(requestCode, errorCode, errorMessage, null);
            }

            @Override
            public void onResult(int requestCode, int status, String result) {
                callback.hideLoading();
                callback.onError(requestCode, status, result, null);
            }

            @Override
            public void onTokenInfo(TokenInfo tokenInfo) {
                callback.onTokenInfo(tokenInfo);
            }

            @Override
            public void onMessage(String message) {

            }

        }).fetchUserInfo(appId, accessToken, refreshToken);
    }

    public interface Callback {
        void onDismiss2();

        void openWebView(Bundle params, int requestCode);

        void onTokenInfo(TokenInfo userInfo);

        void onError(int requestCode, int errorCode, String errorMessage, JSONObject other);

        void hideLoading();

        void onLoginSuccess(TokenInfo result);
    }
}
