// Stand-in for the account SDK's account server (sign-in service; the SDK core and its server are missing from the tree): the calls of the SDK's pages for a signed-in account (modify the password, bind or change the phone and e-mail, complete the user info), answered from AccountEntry's accounts in memory.
package cloudserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import com.qihoo360.accounts.QihooAccount;

import app.account.api.entry.AccountEntry;

/**
 * The signed-in account is the one whose Q the request carries (cookie "Q"). A code "sent" to the
 * account's own phone or e-mail, or to a new one, is kept here ({@link #codeFor} reads it as the
 * phone or mailbox would). Calls this file does not serve answer {@link AccountMethods#NONE}.
 */
public final class AccountProfileMethods {

    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();

    private AccountProfileMethods() {
    }

    /** The last code sent to this phone or e-mail by a signed-in account's page, or null. */
    public static synchronized String codeFor(String account) {
        return codes.get(account);
    }

    static synchronized Object call(String method, Request r) {
        String self = signedIn(r);
        if (self == null) {
            return AccountMethods.NONE;
        }
        String account = r.get("account");
        boolean own = account == null || account.isEmpty();
        switch (method) {
            case "CommonAccount.sendSmsCodeNew":
            case "CommonAccount.sendCodeByEmail":
                return own ? sendCode(self) : AccountMethods.NONE;
            case "CommonAccount.findAccountPwd":
                return own ? modifyPassword(self, r) : AccountMethods.NONE;
            default:
                return AccountMethods.NONE;
        }
    }

    /** The name of the account whose Q the request carries, or null. */
    private static String signedIn(Request r) {
        String q = r.cookies.get("Q");
        if (q == null || q.isEmpty()) {
            return null;
        }
        for (String name : AccountEntry.accounts.keySet()) {
            QihooAccount account = AccountEntry.find(name);
            if (q.equals(account.qValue)) {
                return name;
            }
        }
        return null;
    }

    private static String sendCode(String to) {
        codes.put(to, String.format("%06d", random.nextInt(1000000)));
        JsonObject data = new JsonObject();
        data.addProperty("vt", "vt-" + to);
        return ok("data", data);
    }

    private static boolean codeMatches(String to, String code) {
        String sent = codes.get(to);
        return sent != null && sent.equals(code);
    }

    /** Modify password: the code sent to the account's own phone (or e-mail) must match; the new password replaces the old. */
    private static String modifyPassword(String self, Request r) {
        String code = r.get("smscode") != null ? r.get("smscode") : r.get("emailcode");
        if (!codeMatches(self, code)) {
            return error(AccountMethods.ERROR_WRONG_SMS_CODE, "wrong verification code");
        }
        AccountEntry.Result result = AccountEntry.resetPassword(self, r.get("newpwd"));
        if (!result.isSuccess()) {
            return error(result.errorCode, result.errorMessage);
        }
        codes.remove(self);
        return ok("user", user(result.account, self));
    }

    private static JsonObject user(QihooAccount account, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("", account.qid); // the name the SDK's UserInfoResponse reads id and tokens under
        user.addProperty("qid", account.qid);
        user.addProperty("username", name);
        user.addProperty("nickname", name);
        user.addProperty("loginemail", name.contains("@") ? name : "");
        user.addProperty("mobile", name.contains("@") ? "" : name);
        return user;
    }

    private static String ok(String key, JsonObject body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", 0);
        answer.addProperty("errmsg", "");
        answer.add(key, body);
        return answer.toString();
    }

    private static String error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", code);
        answer.addProperty("errmsg", message);
        answer.add("errdetail", new JsonObject());
        return answer.toString();
    }
}
