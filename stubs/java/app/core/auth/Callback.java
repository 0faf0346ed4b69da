// Stand-in for the social-login SDK's authorization callback (the SDK can't be had; see app.core.share.Guard): how an authorization ends.
package app.core.auth;

import java.util.Map;

import app.social.auth.ErrorInfo;

public interface Callback {
    void onCancel(String provider, int loginType);

    void onFailure(String provider, int loginType, ErrorInfo errorInfo);

    void onLoginResult(String provider, int loginType, Map<String, String> results);
}
