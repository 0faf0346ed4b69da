/*
 * Routes an authorization login whose user info needs completing. The auth dialog is hidden and
 * the user is sent to one of three pages chosen by data: "0" picks user input, "1" picks email
 * input, and anything else picks the enter-info page. All three pages get the same bundle. Bind
 * and login-success callbacks do nothing here.
 */
package com.qihoo360.accounts.ui.base.p;

/**
 * 授权登录完善信息流程
 */
public class AuthLoginByAutoCompleteInfoPresenter extends AbsAuthLoginPresenter {


    @Override
    public void onBindSuccess(String md5) {
    }

    @Override
    public void onUserInfo(String username, String nickname, boolean hasMobileToken, String xxId, String data) {
        hideAuthDialog();
        // data must be non-null, since equalsIgnoreCase is called on it.
        if(data.equalsIgnoreCase("0")){
            navigateDefault("qihoo_account_complete_user_input", CompleteUserInfoEnterPresenter.buildSubpageBundle(username, nickname, hasMobileToken, xxId));
        }else if(data.equalsIgnoreCase("1")){
            navigateDefault("qihoo_account_complete_user_email_input", CompleteUserInfoEnterPresenter.buildSubpageBundle(username, nickname, hasMobileToken, xxId));
        }else
            navigateDefault("qihoo_account_complete_user_enter_info", CompleteUserInfoEnterPresenter.buildSubpageBundle(username, nickname, hasMobileToken, xxId));
    }

    @Override
    public void onLoginSuccess(String type, String username, String nickname, String xxId, String data) {
    }

    @Override
    public void onBindError(int errType, int errCode, String errMsg) {

    }
}
