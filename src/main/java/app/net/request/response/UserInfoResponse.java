/*
 * Parses a response whose user record sits under dataKey ("data" unless the constructor sets
 * another key) and turns it into a TokenInfo. parseJson reads the base error fields, then
 * parseUser copies identity, token, contact and weak-password fields. parseUser also keeps the
 * whole record in rawUser. ensureCredentials can fill missing tokens from a cache map.
 */
package app.net.request.response;

import android.text.TextUtils;

import app.net.model.TokenInfo;

import java.util.Map;

import org.json.JSONObject;

public class UserInfoResponse extends BaseResponse {

    public String uid;
    public String username;
    public String loginEmail;
    public String mobile;
    public String secEmail;
    public String nickname;
    public int headFlag;
    public PhoneInfo2 secMobile;
    public String accessToken;
    public String refreshToken;
    public String avatarUrl;

    public boolean isWeak = false;
    public boolean isLeak = false;
    public boolean limitWhenLeak = false;
    public boolean noticeWhenLeak = false;
    public boolean noticeWhenWeak = false;

    public JSONObject rawUser;

    public String dataKey = "data";

    public UserInfoResponse(String key) {
        super();
        this.dataKey = key;
    }


    public UserInfoResponse() {
    }

    @Override
    public void parseJson(JSONObject response) {
        super.parseJson(response);
        if (response == null) {
            return;
        }

        response.optInt("consume");
        // A missing or non-object entry leaves every user field at its default, including a null
        // secMobile.
        parseUser(response.optJSONObject(dataKey));
    }

    public final void parseUser(JSONObject json) {
        if (json == null) {
            return;
        }

        uid = json.optString("");
        username = json.optString("username");
        loginEmail = json.optString("loginemail");
        nickname = json.optString("nickname");

        accessToken= json.optString("");
        refreshToken= json.optString("");
        avatarUrl = json.optString("");

        headFlag = json.optInt("head_flag");
        // A new object is created even when "secmobile" is absent, and then its zone and number
        // stay null.
        secMobile = new PhoneInfo2();
        secMobile.parseJson(json.optJSONObject("secmobile"));
        mobile = json.optString("mobile");
        secEmail = json.optString("secemail");

        JSONObject weakInfo = json.optJSONObject("weak_info");
        // The flags keep their false defaults when weak_info is missing; inside it, absent flags
        // read as false.
        if (weakInfo != null) {
            isWeak = weakInfo.optBoolean("is_weak");
            isLeak = weakInfo.optBoolean("is_leak");
            limitWhenLeak = weakInfo.optBoolean("limitWhenLeak");
            noticeWhenLeak = weakInfo.optBoolean("noticeWhenLeak", false);
            noticeWhenWeak = weakInfo.optBoolean("noticeWhenWeak", false);
        }

        rawUser = json;
    }

    /**
     * Needs secMobile set by parseUser, since it reads secMobile.number. Any nonzero head_flag
     * sets avatarFlag: 2 gives true, 0 gives false.
     */
    public TokenInfo toTokenInfo(String appId) {
        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.qid = uid;
        tokenInfo.username = username;
        tokenInfo.loginEmail = loginEmail;
        tokenInfo.accessToken = accessToken;
        tokenInfo.refreshToken = refreshToken;
        tokenInfo.appId = appId;
        tokenInfo.nickname = nickname;
        tokenInfo.avatarFlag = headFlag != 0;
        tokenInfo.avatarUrl = avatarUrl;
        tokenInfo.secMobile = secMobile.number;
        tokenInfo.mobile = mobile;
        tokenInfo.originalInfo = rawUser;

        tokenInfo.isLeak = isLeak;
        tokenInfo.isWeak = isWeak;
        tokenInfo.limitWhenLeak = limitWhenLeak;
        tokenInfo.noticeWhenLeak = noticeWhenLeak;
        tokenInfo.noticeWhenWeak = noticeWhenWeak;
        return tokenInfo;
    }

    /**
     * Returns true at once when both tokens are present. Otherwise both cache keys must exist and
     * both cached values must be non-empty. Only then are both tokens replaced together; if not,
     * the fields stay as they were and false is returned.
     */
    public boolean ensureCredentials(Map<String, String> caches) {
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
            return true;
        }

        String real_at = "";
        String real_rt = "";

        boolean got = (caches != null)
                &&
                caches.containsKey("")
                &&
                caches.containsKey("");
        if (got) {
            real_at = caches.get("");
            real_rt = caches.get("");
        }

        if (!got || TextUtils.isEmpty(real_at) || TextUtils.isEmpty(real_rt)) {
            return false;
        }

        accessToken = real_at;
        refreshToken = real_rt;
        return true;
    }
}
