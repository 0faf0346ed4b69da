/*
 * Handles an authorization login and closes the hosting activity with result code 0 on cancel,
 * after an error dialog, and after a successful login. Each of these paths first checks that an
 * activity is attached, except onCreate. onCreate keeps the argument bundle. onUserInfo later adds
 * profile fields to that same bundle and hands it to the profile-completion page it picks.
 */
package com.qihoo360.accounts.ui.base.p;

import sdk.account.core.ui.base.util.ErrorDialogManager;

import sdk.account.core.ui.base.util.ErrorMessages;

import sdk.account.core.ui.base.util.ResourceUtils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import app.net.model.TokenInfo;
import app.account.strings.AccountStrings;

public class DirectAuthLoginPresenter extends AuthLoginByAutoCompleteInfoPresenter {

    public Bundle loginParams;

    /**
     * The parent handles the cancel first. The activity is then closed with result code 0 only
     * when one is attached.
     */
    @Override
    public void onCancel2(String from) {
        super.onCancel2(from);
        if (activity != null) {
            activity.finishWithResultCode(0, null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The activity is closed only while the inherited dismissed flag is false, so a cancel
        // that arrives after it is set leaves the activity open.
        if (!dismissed) {
            if (activity != null) {
                activity.finishWithResultCode(0, null);
            }
        }
    }

    @Override
    public void onError(int errorType, int errorCode, String error) {
        if (activity == null) {
            return;
        }

        hideAuthDialog();

        // When callback2 returns true it claims the error, so no dialog is shown and the activity
        // stays open.
        if (callback2 != null && callback2.onFailure(errorType, errorCode, error)) {
            return;
        }

        // WeChat is not installed
        if (errorType == 10003) {
            // Only error type 10003 with code 35003 builds the message from code 20024 and a local
            // string. Other codes under type 10003 take the generic path below with the server's
            // text.
            if (errorCode == 35003) {
                ErrorDialogManager.getInstance().show(activity, ErrorMessages.getErrorMessage(activity,
                        errorType,
                        20024,
                        ResourceUtils.getString(activity, AccountStrings.qihoo_accounts_wx_not_installed)));
                activity.finishWithResultCode(0, null);
                return;
            }
        }

        ErrorDialogManager.getInstance().show(activity, ErrorMessages.getErrorMessage(activity,
                errorType,
                errorCode,
                error));
        activity.finishWithResultCode(0, null);
    }

    @Override
    public void onCreate(Bundle pArguments) {
        super.onCreate(pArguments);
        loginParams = pArguments;

        String loginType = pArguments.getString(
                "qihoo_accounts_auth_login_type", "");
        // An absent or empty login type makes onCreate close the activity at once with result code
        // 0.
        if (TextUtils.isEmpty(loginType)) {
            activity.finishWithResultCode(0, null);
        }
    }

    @Override
    public void onUserInfo(String platform, String nickname, boolean hasMobile, String avatarUrl, String userName) {
        hideAuthDialog();

        // The profile fields go into the same bundle kept in onCreate, so the next page also
        // receives the original login arguments.
        loginParams.putAll(CompleteUserInfoEnterPresenter.buildSubpageBundle(platform, nickname,
                hasMobile, avatarUrl));
        // userName acts as a selector. "0" (any case) opens the user input page, "1" opens the
        // email input page, and any other value opens the enter-info page.
        if (userName.equalsIgnoreCase("0")) {
            navigateDefault("qihoo_account_complete_user_input", loginParams);
        } else if (userName.equalsIgnoreCase("1")) {
            navigateDefault("qihoo_account_complete_user_email_input", loginParams);
        } else {
            navigateDefault("qihoo_account_complete_user_enter_info", loginParams);
        }
    }

    @Override
    public void onLoginSuccess(TokenInfo info) {
        super.onLoginSuccess(info);
        if (activity != null) {
            activity.finishWithResultCode(0, null);
        }
    }
}
