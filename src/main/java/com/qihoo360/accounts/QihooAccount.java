/*
 * Holds one signed-in account (name, qid, q value, token, auto-login flag and extra string data)
 * and converts it to and from JSON, Parcel and Bundle forms. The field and JSON constructors go
 * through setFields, which throws when qid, qValue or token is empty; the Parcel constructor
 * assigns fields directly without that check. Equality and hash code depend on qid alone.
 */
package com.qihoo360.accounts;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooAccount implements Parcelable {

    public String account;

    public String qid;

    public String qValue;

    public String token;

    public Bundle accountData;

    public boolean autoLogin;

    public QihooAccount(String account, String qid, String qValue, String token, boolean autoLogin, Bundle accountData) {
        setFields(account, qid, qValue, token, autoLogin, accountData);
    }

    /**
     * The keys "q" and "t" map to qValue and token; a missing key becomes an empty string through
     * optString, so setFields then throws. autoLogin is always false when built from JSON.
     */
    public QihooAccount(JSONObject json) {
        if (json == null) {
            throw new IllegalArgumentException("Invalid parameters - JSONObject is null!");
        }

        String qid = json.optString("qid");
        String qValue = json.optString("q");
        String token = json.optString("t");
        String account = json.optString("account");
        JSONObject accountData = json.optJSONObject("accountdata");
        setFields(account, qid, qValue, token, false, toBundle(accountData));
    }

    /**
     * Copies every top-level key as a string, so non-string values such as nested objects arrive
     * as their text form; null JSON gives an empty Bundle.
     */
    public final Bundle toBundle(JSONObject json) {
        Bundle b = new Bundle();
        if (json == null) {
            return b;
        }

        Iterator<String> iterator = json.keys();
        if (iterator == null) {
            return b;
        }

        while (iterator.hasNext()) {
            String key = iterator.next();
            b.putString(key, json.optString(key));
        }

        return b;
    }

    /**
     * The reverse of toBundle, reading each entry with getString; a null Bundle gives an empty
     * object.
     */
    public final JSONObject toJson(Bundle b) throws JSONException {
        JSONObject json = new JSONObject();
        if (b == null) {
            return json;
        }

        for (String key : b.keySet()) {
            json.put(key, b.getString(key));
        }

        return json;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Returns null when the key is absent or no data Bundle exists, which can happen only for an
     * account read from a Parcel.
     */
    public String getAccountString(String key) {
        String value = null;
        if (accountData != null) {
            value = accountData.getString(key);
        }
        return value;
    }

    public String getAvatarUrl() {
        return getAccountString("key_avatorurl");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof QihooAccount))
            return false;

        QihooAccount account = (QihooAccount) obj;

        // Compares only qid, which matches hashCode, so two accounts with the same qid count as
        // one in sets and maps.
        return qid.equals(account.qid);
    }

    public String getUsername() {
        return getAccountString("key_username");
    }

    public final void setFields(String account, String qid, String qValue, String token, boolean autoLogin, Bundle accountData) {
        this.account = account;
        this.qid = qid;
        this.qValue = qValue;
        this.token = token;
        this.autoLogin = autoLogin;

        // The account name may be empty; only the three credential fields are required.
        if (TextUtils.isEmpty(qid) || TextUtils.isEmpty(qValue) || TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("Invalid parameters!");
        }

        if (accountData != null) {
            this.accountData = accountData;
        } else {
            this.accountData = new Bundle();
        }
    }

    /**
     * Uses the same keys the JSON constructor reads, so the output can be fed back into it; any
     * exception is swallowed and a partly filled object is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("qid", qid);
            json.put("q", qValue);
            json.put("t", token);
            json.put("account", account);
            json.put("accountdata", toJson(accountData));
        } catch (Throwable ignore) {
        }

        return json;
    }

    @Override
    public int hashCode() {
        int builder = 17;
        // The result is 31 * 17 + qid.hashCode(), that is 527 plus the qid hash.
        builder = 31 * builder + qid.hashCode();

        return builder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(qid);
        dest.writeString(qValue);
        dest.writeString(token);
        // The boolean travels as one byte and is read back as true for any non-zero value.
        dest.writeByte((byte)(autoLogin ? 1 : 0));

        dest.writeBundle(accountData);
    }

    public static final Creator<QihooAccount> CREATOR = new Creator<QihooAccount>() {
        public QihooAccount createFromParcel(Parcel in) {
            return new QihooAccount(in);
        }

        public QihooAccount[] newArray(int size) {
            return new QihooAccount[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side requires the
     * same change in the other.
     */
    public QihooAccount(Parcel in) {
        account = in.readString();
        qid = in.readString();
        qValue = in.readString();
        token = in.readString();
        autoLogin = in.readByte() != 0;

        accountData = in.readBundle();
    }
}
