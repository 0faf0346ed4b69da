/*
 * Receives every login outcome: AbstractOAuthLogin and its subclasses report authorization,
 * results, errors, cancels and bind results through these methods.
 */
package app.login.oauth;

import app.net.model.TokenInfo;

import java.util.Map;

public interface LoginCallback {
    void onBindError(int type, int errorCode, String errorMessage);

    void onBindSuccess(String platform);

    void onCancel2(String platform);

    void onError(int type, int errorCode, String errorMessage);

    void onAuthorized(String platform, int loginType, Map<String, String> results);

    void onResult(String platform, TokenInfo tokenInfo);

    /**
     * mustBind comes from the server reply; showView is passed through from the bundle.
     */
    void onUserInfo(String accessToken, String openId, boolean mustBind, String platform, String showView);

    void onLoginSuccess(String platform, String bindQid, String bindUid, String mobile, String nickname);
}
