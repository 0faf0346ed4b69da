/*
 * Parses a login response into an access token and open id, a nested user-info response and a
 * must-bind flag. getUserInfo converts the nested response into a TokenInfo. A null json skips
 * everything after the base parse, so the getters return the previous values.
 */
package d.k.a.f.q.o.userinfo;

import app.net.model.TokenInfo;
import app.net.request.response.DataResponse;
import app.net.request.response.UserInfoResponse;

import org.json.JSONObject;

public class LoginTokenInfo extends DataResponse {
    public String accessToken;
    public String openId;
    public boolean mustBind = false;
    public UserInfoResponse userRequest;

    @Override
    public void parseJson(final JSONObject json) {
        super.parseJson(json);
        if (json == null) {
            return;
        }

        // Without a token_info object, accessToken and openId stay unchanged rather than becoming
        // empty strings.
        JSONObject tokenInfoObject = json.optJSONObject("token_info");
        if (tokenInfoObject != null) {
            accessToken = tokenInfoObject.optString("access_token");
            openId = tokenInfoObject.optString("openid");
        }

        // The nested response is built fresh on each parse and reads the same JSON. Its
        // credentials are completed from this response's map only when its own errorCode is 0.
        userRequest = new UserInfoResponse("user");
        userRequest.parseJson(json);
        if (userRequest != null && userRequest.errorCode == 0) {
            userRequest.ensureCredentials(getMap());
        }

        // A missing "must" key yields false.
        mustBind = json.optBoolean("must", false);

    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return this.openId;
    }

    /**
     * Returns null only if parseJson never got past the null-json check.
     */
    public TokenInfo getUserInfo() {
        if(userRequest != null) {
          return userRequest.toTokenInfo("");
        }
        return null;
    }

    public boolean isMustBind() {
        return mustBind;
    }
}
