/*
 * Persists session fields to SharedPreferences as strings and rebuilds a WeltatroUser from them.
 * Login name and type are AES-encrypted with a key derived from the qid and stored as Base64. User
 * and company details are stored as Gson JSON, and token fields as plain text. Load methods return
 * null when a value is missing and drop JSON entries that fail to parse, so a bad entry is read
 * once and then treated as absent.
 */
package app.account;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import app.util.Md5Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.EnterpriseInfo;
import weltatro.account.model.TokenInfo;
import weltatro.account.model.UserDetail;
import weltatro.account.model.WeltatroUser;

import java.lang.reflect.Type;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 复合登录需持久化的部分字段
 */
public class SessionStorage {

    public final SharedPreferences preferences;
    public final Gson gson;
    /**
     * Gson type tokens for the JSON fields, set once by initTypes from the constructor.
     */
    public Type userType;
    public Type companyType;

    public SessionStorage(SharedPreferences preferences, Gson gson) {
        this.preferences = preferences;
        this.gson = gson;
        initTypes();
    }

    /**
     * Returns the content itself when it is null or empty, and an empty string on any failure such
     * as bad Base64, a wrong key or bad padding. Key and IV must be built exactly as in encrypt.
     * The bytes are turned back into text with the platform default charset, as encrypt uses.
     */
    public static String decrypt(String key, String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        final String MD5_KEY = Md5Utils.md5(key);
        // AES/CBC needs a 16-byte IV, and encrypt uses the same literal.
        final String AES_IV = "1761ff05ed76a7ca";
        try {
            SecretKeySpec k2 = new SecretKeySpec(MD5_KEY.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(AES_IV.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, k2, iv);
            final byte[] decode_by_base64 = Base64.decode(content, Base64.NO_WRAP);
            final byte[] decrypt = cipher.doFinal(decode_by_base64, 0, decode_by_base64.length);
            return new String(decrypt);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Inverse of decrypt: it encrypts the bytes of src and Base64-encodes them without line
     * breaks. A null src throws inside the try and yields an empty string.
     */
    public final String encrypt(String key, String src) {
        final String MD5_KEY = Md5Utils.md5(key);
        final String AES_IV = "1761ff05ed76a7ca";
        try {
            SecretKeySpec k2 = new SecretKeySpec(MD5_KEY.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(AES_IV.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, k2, iv);
            final byte[] decode_by_base64 = cipher.doFinal(src.getBytes(), 0, src.getBytes().length);
            return Base64.encodeToString(decode_by_base64, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * getString throws ClassCastException when the key holds a non-string value; any such failure
     * falls back to defValue.
     */
    public String readString(String key, String defValue) {
        String s = null;
        try {
            s = preferences.getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            s = defValue;
        }
        return s;
    }

    /**
     * Anonymous TypeToken subclasses capture the target type for Gson. This runs in the
     * constructor, before any load.
     */
    public final void initTypes() {
        userType = new TypeToken<UserDetail>() {
        }.getType();
        companyType = new TypeToken<EnterpriseInfo>() {
        }.getType();
    }

    /**
     * No stored qid means no login info. The qid is also the key passed to decrypt for the name
     * and type fields.
     */
    public BaseLoginInfo loadLoginInfo() {
        final String qid = readString("usertoken.qid", "");
        if (TextUtils.isEmpty(qid)) {
            return null;
        }
        BaseLoginInfo baseInfo = new BaseLoginInfo(
                decrypt(qid, readString("usercenter.q", "")),
                decrypt(qid, readString("usercenter.t", "")),
                qid,
                readString("usertoken.eid", ""),
                readString("usercenter.name", "")
        );
        return baseInfo;
    }

    public final EnterpriseInfo loadCompany() {
        final String companyInfo = readString("company_detail", "");
        if (TextUtils.isEmpty(companyInfo)) {
            return null;
        }
        EnterpriseInfo enterpriseInfo;
        try {
            // Corrupt JSON is removed so the next load returns null at once instead of failing
            // again.
            enterpriseInfo = gson.fromJson(companyInfo, companyType);
        } catch (Exception e) {
            removeKey("company_detail");
            enterpriseInfo = null;
            e.printStackTrace();
        }
        return enterpriseInfo;
    }

    public WeltatroUser loadSession() {
        // Always returns a non-null user; each field is null where its data is missing.
        WeltatroUser session = new WeltatroUser();
        session.setUserDetail(loadUser());
        session.setLoginInfo(loadToken());
        session.setEnterpriseDetail(loadCompany());
        session.setBaseLoginInfo(loadLoginInfo());
        return session;
    }

    public final UserDetail loadUser() {
        final String userDetail = readString("user_detail", "");
        if (TextUtils.isEmpty(userDetail)) {
            return null;
        }

        UserDetail info = null;
        try {
            info = gson.fromJson(userDetail, userType);
        } catch (Exception e) {
            // Same cleanup as loadCompany, but without logging.
            removeKey("user_detail");
        }
        return info;
    }

    public final TokenInfo loadToken() {
        final String qid = readString("usertoken.qid", "");
        // A token exists only when a qid is stored; the other fields fall back to empty strings.
        if (!TextUtils.isEmpty(qid)) {
            TokenInfo token = new TokenInfo();
            token.qid = qid;
            token.enterpriseId = readString("usertoken.eid", "");
            token.token = readString("usertoken.token", "");
            token.tokenDeadTime = readString("usertoken_dead_time", "");
            return token;
        } else {
            return null;
        }
    }

    public void writeString(String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // Each call is its own edit, so a save touching several keys is not one atomic write.
        preferences.edit().putString(key, value).apply();
    }

    public final void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }

    public void saveLoginInfo(BaseLoginInfo info) {
        writeString("usercenter.qid", info.getQid());
        writeString("usercenter.q", encrypt(info.getQid(), info.getLoginName()));
        writeString("usercenter.t", encrypt(info.getQid(), info.getLoginType()));
        writeString("weltatro.eid", info.getEid());
        writeString("usercenter.name", info.getUcName());
    }

    public void saveCompany(EnterpriseInfo company) {
        writeString("company_detail", gson.toJson(company));
    }

    public void saveToken(TokenInfo token) {
        writeString("usertoken.qid", token.qid);
        writeString("usertoken.eid", token.enterpriseId);
        writeString("usertoken.token", token.token);
        writeString("usertoken_dead_time", token.tokenDeadTime);
    }

    public void saveUser(UserDetail user) {
        writeString("user_detail", new Gson().toJson(user));
    }

    public void saveSession(WeltatroUser session) {
        if (session == null) {
            // A null session wipes every key in this preferences file, not only the session keys.
            preferences.edit().clear().apply();
            return;
        }
        // Login info and token are left as they are when absent, but user and company are always
        // written. Gson turns null into the text null, which loadUser and loadCompany read back as
        // null.
        if (session.getBaseLoginInfo() != null) {
            saveLoginInfo(session.getBaseLoginInfo());
        }

        if (session.getLoginInfo() != null) {
            saveToken(session.getLoginInfo());
        }
        saveUser(session.getUserDetail());
        saveCompany(session.getEnterpriseDetail());
    }
}
