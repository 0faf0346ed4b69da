/*
 * Drives confirmation of a QR-code login from an already signed-in account. restoreFromBundle must
 * run first: it loads the scanned code, the account, the display name and the callbacks.
 * scanQrcode then reports the scan to the server and has the view show the confirm screen or an
 * error state. startQrLogin sends the confirmation and finishes the activity with a result code.
 * When the view opens a login or bind page (request codes 10 and 11), onActivityResult takes the
 * returned account and reruns scanQrcode.
 */
package d.k.a.f.q.presenter;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;

import account.api.ParamRequest;
import app.net.callback.DataCallback;
import app.net.request.AppConfig;
import app.net.request.response.DataResponse;
import sdk.net.ResponseType;

import app.account.strings.AccountCallback;
import com.qihoo.cloudisk.R;
import d.j.c.n.share.browser.BrowserCallHelper;
import lib.accounts.ui.base.core.view.AccountEventCallbacks;

import java.util.HashMap;
import java.util.Map;

public class QrLoginPresenter {

    public Activity activity;
    public QihooAccount account;
    public String qrCode;
    public String showName;
    public Map<String, String> qrParams;
    public AccountCallback callback;
    public MobileBindCallback bindCallback;
    public AccountEventCallbacks view;
    public boolean loading = false;
    public TimeoutDialog dialogHolder;

    public QrLoginPresenter(AccountEventCallbacks view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Request code 10 is matched in onActivityResult, where a RESULT_OK reply supplies the newly
     * logged-in account.
     */
    public Action10 loginAction = new Action10() {
        @Override
        public void call() {
            view.showPage(callback, 10);
        }
    };

    /**
     * Finishes with result code 3, distinct from the codes 4, RESULT_OK and RESULT_CANCELED used
     * elsewhere.
     */
    public Action10 exitAction = new Action10() {
        @Override
        public void call() {
            activity.setResult(3);
            activity.finish();
        }
    };

    /**
     * Request code 11 pairs with result code 2834 in onActivityResult.
     */
    public Action10 bindMobileAction = new Action10() {
        @Override
        public void call() {
            view.showPageWithAccount(account, bindCallback, 11);
        }
    };

    /**
     * Needs account and qrParams set; qrParams stays null when the scanned code is empty or not a
     * URI (BrowserCallHelper.parseUrlParams gives null).
     */
    public final void request(String apiName, DataCallback callback) {
        // The server receives the account qid and the "data" parameter of the scanned URL. The
        // account's Q and T values go as headers.
        ParamRequest request = new ParamRequest(activity, AppConfig.getInstance(), callback);
        Map<String, String> params = new HashMap<>();
        params.put("qid", account.qid);
        params.put("code", qrParams.get("data"));

        Map<String, String> headers = new HashMap<>();
        headers.put("Q", account.qValue);
        headers.put("T", account.token);
        request.requestWithKeys(apiName, params, headers, null, ResponseType.RESPONSE_STRING);

    }

    public final void dismissLoading() {
        DialogUtil.dismiss(activity, dialogHolder);
    }

    /**
     * Clearing loading on timeout is what lets startQrLogin send again. In the code shown, no
     * other path resets it, because both request outcomes finish the activity.
     */
    public final TimeoutDialog.DismissListener dialogDismissListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            loading = false;
        }
    };

    public void cancel() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    /**
     * The loading flag drops repeated taps while a confirmation is in flight.
     */
    public void startQrLogin() {
        if (loading) {
            return;
        }
        loading = true;
        dialogHolder = RequestManager.getInstance().showTimeoutDialog(activity, 10, dialogDismissListener);
        request("CommonAccount.upLoginQrcodeInfo", new DataCallback() {
            @Override
            public void onDataReceived(DataResponse response) {
                dismissLoading();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onDataReceivedWithCode(int requestCode, int errorCode, String errorMessage, DataResponse response) {
                dismissLoading();
                errorMessage = ErrorMessages.getMessage(activity, requestCode, errorCode, errorMessage);
                ErrorDialogManager.getInstance().showError(activity, errorMessage);
                activity.setResult(4);
                activity.finish();
            }
        });

    }

    public void restoreFromBundle(Bundle args) {
        if (args == null) {
            return;
        }
        this.qrCode = args.getString("_quc_accounts_qr_code");
        this.account = (QihooAccount) args.getParcelable("_quc_accounts_info");
        this.showName = args.getString("_quc_accounts_show_name");
        // When the code is empty, qrParams keeps its earlier value, null on a fresh presenter, and
        // scanQrcode then shows the expired state.
        if (!TextUtils.isEmpty(qrCode)) {
            this.qrParams = BrowserCallHelper.parseUrlParams(qrCode);
        }
        // A failed cast or lookup clears callback, whereas a failure reading bindCallback only
        // prints the trace and keeps its previous value.
        try {
            callback = (AccountCallback) args.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callback = null;
        }

        try {
            bindCallback = (MobileBindCallback) args.getSerializable("qihoo_account_bind_mobile_callback");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The account check comes first. Without an account the user is sent to log in, even when the
     * code is also unusable.
     */
    public void scanQrcode() {
        if (account == null) {
            view.showNotLogin(loginAction);
            return;
        }

        if (qrParams == null) {
            view.showQrcodeExpired(exitAction);
            return;
        }

        // Nothing here hides the loading state; each view method in the callbacks replaces it.
        view.showLoading();

        request("CommonAccount.scanQrcodeOK", new DataCallback() {

            @Override
            public void onDataReceived(DataResponse ret) {
                view.showConfirmLogin(showName, account);
            }

            @Override
            public void onDataReceivedWithCode(int requestCode, int errorCode, String errorMessage, DataResponse ret) {
                String message = errorMessage;

                // For example, 1020205 leads to the mobile-binding page. 20100 swaps the server
                // text for the local HTTP-error string. Any other code shows the server's message
                // with the exit action.
                switch (errorCode) {
                    // Both codes show the expired state with the exit action.
                    case 1020202:
                    case 1020203:
                        view.showQrcodeExpired(exitAction);
                        break;
                    case 1020205:
                        view.showLackUserInfo(errorMessage, bindMobileAction);
                        break;
                    case 1042:
                        view.showNotLogin(loginAction);
                        break;
                    default:
                        if (errorCode == 20100) {
                            message = ResourceUtils.getString(activity, R.string.qihoo_accounts_dialog_error_http_error);
                        }
                        view.showQrcodeError(message, exitAction);
                        break;
                }
            }
        });

    }

    /**
     * Other request codes and result codes are ignored. Both handled cases replace the account and
     * restart the scan, so a successful login or bind resumes the same QR flow.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            account = (QihooAccount) data.getExtras().get("data");
            scanQrcode();
        } else if (requestCode == 11 && resultCode == 2834) {
            account = (QihooAccount) data.getExtras().get("qihoo_account_user_info");
            scanQrcode();
        }
    }

    /**
     * Uses DialogUtil.close without the activity, unlike dismissLoading.
     */
    public void dismissDialog() {
        DialogUtil.close(dialogHolder);
    }

    /**
     * Shows the stored display name with the current account, which may be null before login.
     */
    public void showAccountName() {
        view.showAccountInfo(showName, account);
    }
}
