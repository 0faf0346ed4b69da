package com.qihoo360.accounts.ui.base.oauth.listener;

import com.qihoo360.accounts.api.http.model.LoginResult;

import java.util.Map;

/**
 * Receives each stage of a third-party login or bind from BaseOAuthLogin and its subclasses.
 */
public interface OAuthCallback {
    /**
     * 授权完成，开始请求登录
     *
     * @param platform .
     * @param action   .
     * @param userData .
     */
    void onAuthStart(String platform, int action, Map<String, String> userData);

    /**
     * 登录失败
     */
    void onLoginError(int action, int code, String msg);

    /**
     * 登录成功
     *
     * @param platform .
     * @param userData .
     */
    void onLoginSuccess(String platform, LoginResult userData);

    /**
     * 绑定第三方账号返回 5049 时回调
     *
     * @param platform .
     * @param nickname .
     * @param mobile .
     * @param bindUid .
     * @param bindQid .
     */
    void onThirdBindNeeded(String platform, String nickname, String mobile, String bindUid, String bindQid);

    /**
     * 登录结果带有第三方 accessToken 时回调
     *
     * @param accessToken .
     * @param openId .
     * @param mustBind .
     * @param platform .
     * @param showView .
     */
    void onLoginNeedBind(String accessToken, String openId, boolean mustBind, String platform, String showView);

    /**
     * 取消
     * @param platform .
     */
    void onCancel4(String platform);

    /**
     * Used only in the bind flow. Login failures go to onLoginError, and a 5049 bind result goes
     * to onThirdBindNeeded.
     */
    void onBindError(int action, int code, String msg);

    void onBindSuccess(String platform);
}
