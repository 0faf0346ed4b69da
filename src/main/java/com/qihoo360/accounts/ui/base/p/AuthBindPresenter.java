/*
 * Binds a third-party authorization to the account whose q and t values arrive in extras. After
 * authorization, onLoginSuccess stores the auth type and shows a rebind dialog naming the old and
 * new names. Accepting it opens a confirmation dialog, and accepting that sends RebindUserRequest
 * with the stored account and token. Declining either dialog, canceling, most errors, and a bind
 * timeout all finish the activity with RESULT_CANCELED, while a successful bind finishes it with
 * RESULT_OK. The not-installed bind error is the exception: it leaves the activity open. authType
 * must be set before either dialog is built, because both of them and the request read it.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.RequestManager;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.DialogUtil;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.account.strings.AccountStrings;
import app.net.model.TokenInfo;
import app.net.request.response.DataResponse;
import account.verification.RebindUserRequest;
import sdk.account.core.ui.base.util.DialogClickListener;
import sdk.account.core.ui.base.util.DialogFactory;

/**
 * 授权绑定流程
 */
public class AuthBindPresenter extends AbsAuthLoginPresenter {
    /**
     * Holds whichever of the rebind or confirmation dialogs was shown last, so clearViews can
     * dismiss it.
     */
    public Dialog bindDialog;
    /**
     * Loading dialog for the rebind request; its timeout goes to dismissListener2.
     */
    public TimeoutDialog loadingDialog;
    /**
     * Set only in onLoginSuccess. It is used for dialog wording and as the service of the rebind
     * request.
     */
    public String authType;
    /**
     * account and token are read in onCreate and are passed to the rebind request as its username
     * and password.
     */
    public String account;
    public String token;

    @Override
    public void onUserInfo(String username, String nickname, boolean showName, String xxId, String data) {
    }

    @Override
    public void onLoginSuccess(String type, String username, String nickname, String data2, String data3) {
        this.authType = type;
        // username becomes oldName, nickname becomes newName, and data2 and data3 are carried
        // through as xxId and data for the final request.
        showRebindDialog(username, nickname, data2, data3);
    }

    @Override
    public void onError(int errType, int errCode, String errMsg) {
        // The base class hides the dialog and may show an error; the activity then finishes
        // canceled in every case, even when callback2 consumed the error.
        super.onError(errType, errCode, errMsg);
        finishAuthCanceled();
    }

    @Override
    public void onBindSuccess(String type) {
        hideAuthDialog();
        finishAuthSuccess(type);
    }

    @Override
    public void onBindError(int errType, final int errCode, final String errMsg) {
        if (activity == null) {
            return;
        }
        hideAuthDialog();
        if (errType == 10003 && errCode == 35003) {
            ErrorDialogManager.getInstance().show(activity,
                    ErrorMessages.getErrorMessage(
                            activity,
                            errType,
                            20024,
                            ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_wx_not_installed)));
            // Unlike the other errors, which finish through the callback, the activity stays
            // open after the not-installed error.
            return;
        } else {
            // For all other bind errors, the activity finishes only from the error dialog's
            // onFinish, after the user has seen the message.
            ErrorDialogManager.getInstance().showWithCallback(activity,
                    ErrorMessages.getErrorMessage(
                            activity,
                            errType,
                            errCode, errMsg
                    ), new ErrorDialogManager.Callback() {
                        @Override
                        public void onFinish() {
                            finishAuthCanceled();
                        }
                    }
            );
            return;
        }
    }

    @Override
    public void onCancel2(String result) {
        if (activity == null) {
            return;
        }
        hideAuthDialog();
        // A cancel is reported with fixed type 10003 and code 20023 plus the bind-cancel string,
        // and then the activity finishes.
        ErrorDialogManager.getInstance().show(activity,
                ErrorMessages.getErrorMessage(
                        activity,
                        10003,
                        20023,
                        ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_plant_bind_cancel)));
        finishAuthCanceled();
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        // Both values may be null if the keys are absent, and they are used unchanged by
        // bindAccount.
        this.account = extras.getString("qihoo_account_q");
        this.token = extras.getString("qihoo_account_t");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel finishes the activity only while the dismiss listener has not yet marked the
        // current dialog dismissed.
        if (!dismissed && activity != null) {
            activity.finishWithResultCode(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onLoginSuccess(TokenInfo tokenInfo) {
        // Even after the base class handles the token login, this flow still ends with
        // RESULT_CANCELED.
        super.onLoginSuccess(tokenInfo);
        finishAuthCanceled();
    }

    @Override
    public void clearViews() {
        DialogUtil.dismissDialog(loadingDialog);
        DialogUtil.dismissDialog(bindDialog);
        super.clearViews();
    }

    public final void finishAuthCanceled() {
        if (activity != null) {
            activity.finishWithResultCode(Activity.RESULT_CANCELED, null);
        }
    }

    public final void finishAuthSuccess(String type) {
        if (activity != null) {
            activity.finishWithResultCode(Activity.RESULT_OK, null);
        }
    }

    public final void bindAccount(String username, String password, String service, String identityId, String identityToken) {
        // RebindUserRequest takes the service and identity values first, then the username and
        // password.
        new RebindUserRequest().rebindUser(activity, service, identityId, identityToken, username, password, new RebindUserRequest.Callback() {
            @Override
            public void onStart() {
                // Loading variant 17 is shown with a timeout, and dismissListener2 ends the flow
                // if the timeout fires.
                loadingDialog = RequestManager.getInstance().showLoadingWithTimeout(activity, 17, dismissListener2);
            }

            @Override
            public void onSuccess() {
                DialogUtil.closeDialog(activity, loadingDialog);
                // On success the service is passed as the type, and the activity finishes with
                // RESULT_OK.
                finishAuthSuccess(service);
            }

            @Override
            public void onError(int errorType, int errorCode, String message, DataResponse jsonObject) {
                DialogUtil.closeDialog(activity, loadingDialog);
                // On failure only the message is shown, and the activity then finishes canceled.
                ErrorDialogManager.getInstance().show(activity, message);
                finishAuthCanceled();
            }
        });
    }

    public final TimeoutDialog.DismissListener dismissListener2 = new TimeoutDialog.DismissListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // On timeout the loading dialog is closed before the activity finishes canceled.
            dialog.dismiss();
            finishAuthCanceled();
        }
    };

    public final String getAuthTypeName(String authType) {
        String type = "";
        // The match is case-sensitive, and any other value yields ""; for example, "sina" gives
        // "". A null authType throws NullPointerException at the switch.
        switch (authType) {
            case "qq":
                type = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_auth_qq);
                break;
            case "Sina":
                type = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_auth_sina);
                break;
            case "weixin":
                type = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_auth_wechat);
                break;
        }
        return type;
    }

    public final void showBindFailToast(String message) {
        StringBuilder sb = new StringBuilder();
        // The message is placed between two fixed strings; the callers pass the localized auth
        // type name.
        sb.append(ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_bind_fail_1))
                .append(message)
                .append(ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_toast_bind_fail_2));
        ErrorDialogManager.getInstance().show(activity, sb);
    }

    public final void showRebindDialog(String oldName,
                                       String newName,
                                       String xxId,
                                       String data) {
        // The give-up and cancel strings are passed after the listener as the dialog's button
        // texts.
        int title = AccountStrings.qihoo_accounts_dialog_error_give_up;
        int cancelBtn = AccountStrings.qihoo_accounts_dialog_error_btn_cancel;
        final String typeName = getAuthTypeName(authType);
        String rebindContent1 = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_rebind_content_1);
        String rebindContent2 = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_rebind_content_2);
        String rebindContent3 = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_rebind_content_3);
        // The message reads typeName "oldName" content1 "newName" content2 typeName content3; with
        // QQ, a and b it becomes QQ "a"…"b"…QQ….
        bindDialog = DialogFactory.getInstance().showDialog(activity,
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_bind_auth_title),
                typeName
                        + " \""
                        + oldName
                        + "\""
                        + rebindContent1
                        + "\""
                        + newName
                        + "\""
                        + rebindContent2
                        + typeName
                        + rebindContent3,
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int index) {
                        // Index 0 moves to the confirmation step with newName, xxId and data. Any
                        // other index shows the failure toast, dismisses the dialog, and cancels.
                        if (index == 0) {
                            dialog.dismiss();
                            showBindConfirmDialog(newName, xxId, data);
                        } else {
                            showBindFailToast(typeName);
                            dialog.dismiss();
                            finishAuthCanceled();
                        }
                    }
                },
                ResourceUtils.getString(activity, title),
                ResourceUtils.getString(activity, cancelBtn));
    }

    public final void showBindConfirmDialog(String newName, String xxId, String data) {
        int bindConfirmBtn = AccountStrings.qihoo_accounts_dialog_error_btn_confirm;
        int cancelBtn = AccountStrings.qihoo_accounts_dialog_error_btn_cancel;
        final String typeName = getAuthTypeName(authType);
        String bindConfirm1 = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_rebind_confirm_content_1);
        String bindConfirm2 = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_rebind_confirm_content_2);
        String bindConfirm3 = ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_rebind_confirm_content_3);
        bindDialog = DialogFactory.getInstance().showDialog(activity,
                ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_dialog_error_bind_auth_title),
                bindConfirm1
                        + typeName
                        + bindConfirm2
                        + "\""
                        + newName
                        + "\""
                        + bindConfirm3,
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int index) {
                        // Index 0 sends the rebind with the stored account, token and authType;
                        // any other index cancels the same way as the rebind dialog.
                        if (index == 0) {
                            dialog.dismiss();
                            bindAccount(account, token, authType, xxId, data);
                        } else {
                            showBindFailToast(typeName);
                            dialog.dismiss();
                            finishAuthCanceled();
                        }
                    }
                },
                ResourceUtils.getString(activity, bindConfirmBtn),
                ResourceUtils.getString(activity, cancelBtn));
    }
}
