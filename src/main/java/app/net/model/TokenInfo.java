/*
 * Holds a signed-in user's identity, contact fields, tokens and password-risk flags, and converts
 * them into an account object. UserInfoResponse.toTokenInfo fills these fields from a parsed user
 * record. toQihooAccount copies the display and contact fields into a Bundle under fixed string
 * keys. It passes the app id, qid and both tokens directly to the account constructor.
 */
package app.net.model;

import android.os.Bundle;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONObject;

public class TokenInfo {

    public String username;
    public String loginEmail;
    public String mobile;
    public String secMobile;
    public String accessToken;
    public String refreshToken;
    public String nickname;
    public String qid;
    public String appId;
    public String platform = "default_360";
    public boolean avatarFlag;
    public String avatarUrl;
    public boolean noticeWhenLeak = false;
    public boolean noticeWhenWeak = false;
    public boolean limitWhenLeak;
    public boolean isLeak;
    public boolean isWeak;
    public JSONObject originalInfo;

    public QihooAccount toQihooAccount() {
        Bundle bundle = new Bundle();
        bundle.putString("key_username", username);
        bundle.putString("key_loginemail", loginEmail);
        bundle.putString("key_secmobile", secMobile);
        bundle.putString("key_nickname", nickname);
        bundle.putString("key_avatorurl", avatarUrl);
        // Stored as "1" for true and "0" for false, so every entry in this Bundle is a string.
        bundle.putString("key_avatorflag", avatarFlag ? "1" : "0");
        bundle.putString("key_plantform", platform);
        // originalInfo must be non-null here; toString serializes the whole user JSON record into
        // one string.
        bundle.putString("key_original_info", originalInfo.toString());
        bundle.putString("key_mobile", mobile);

        QihooAccount account = new QihooAccount(
                appId,
                qid,
                accessToken,
                refreshToken,
                false,
                bundle);
        return account;
    }

    @Override
    public String toString() {
        return "token info={qid=" + qid + "" + accessToken + "" + refreshToken + "}";
    }
}
