// Stand-in for the account SDK's account server (sign-in service; the SDK core and its server are missing from the tree): the UserIntf.* / CommonAccount.* calls of the SDK's request classes, answered from the accounts the account-SDK entry stand-in (AccountEntry) holds in memory.
package cloudserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import com.qihoo360.accounts.QihooAccount;

import app.account.api.entry.AccountEntry;

/**
 * The SDK's account calls. Accounts are AccountEntry's (one store for the entry and this server):
 * a registered account can log in, a wrong password or an empty field is refused with
 * AccountEntry's codes. Passwords are kept as the client sends them (already hashed by the SDK).
 * An SMS code "sent" to a phone is kept here; {@link #smsCodeFor} reads it as the phone would.
 * Answers use the SDK's own envelope ({"errno", "errmsg", and the user under "user" for a login,
 * under "data" otherwise); the user's id and tokens are given under the field name the SDK's
 * response class reads them from.
 */
public final class AccountMethods {
    static final Object NONE = new Object();

    public static final int ERROR_WRONG_SMS_CODE = 5005;
    /** The SDK's status for a register code asked for a phone already registered (it offers the SMS log-in). */
    public static final int ERROR_ALREADY_REGISTERED = 1106;

    private static final Map<String, String> smsCodes = new HashMap<>();
    /** Wrong passwords given for an account since its last log-in; the answer tells the tries left ("restTimes"). */
    private static final Map<String, Integer> wrongPasswords = new HashMap<>();
    static final int MAX_PASSWORD_TRIES = 5;
    private static final Random random = new Random();

    private AccountMethods() {
    }

    /** Accounts whose stored log-in (Q, T) this server no longer accepts, per server. */
    private static final Map<Store, java.util.Set<String>> endedLogins = new java.util.WeakHashMap<>();

    /**
     * The account's session ends on the server (e.g. its password was changed elsewhere): its
     * session token and its stored log-in are refused from now on with 2006 (invalid session).
     */
    public static void endSession(CloudServer server, String qid) {
        synchronized (server.store) {
            Store.User user = server.store.usersByQid.get(qid);
            server.store.usersByToken.remove(user.token);
            synchronized (AccountMethods.class) {
                endedLogins.computeIfAbsent(server.store, k -> new java.util.HashSet<>()).add(qid);
            }
        }
    }

    /** Refuses the token exchange (/_standin/login) of an account whose session ended. */
    static synchronized void checkLogin(Store store, String qid) {
        java.util.Set<String> ended = endedLogins.get(store);
        if (ended != null && ended.contains(qid)) {
            throw new Store.ApiError(2006, "login expired");
        }
    }

    /** The global notice the server holds ({"notice": {...}} as the client reads it), or null. */
    private static String notice;

    /**
     * The server holds a global notice from now on: the user info names its page, which answers it. button opens url;
     * the client shows image_jump_url as the word of the dialog's second button (close).
     */
    public static synchronized void holdNotice(String title, String content, String button, String closeButton, String url) {
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("button1", button);
        n.addProperty("image_jump_url", closeButton);
        n.addProperty("url", url);
        JsonObject answer = new JsonObject();
        answer.add("notice", n);
        notice = answer.toString();
    }

    public static synchronized void dropNotice() {
        notice = null;
    }

    /** The user info (/_standin/userinfo) names the held notice's page under "public_notice". */
    static synchronized void addNotice(Request r, JsonObject userinfo) {
        if (notice != null) {
            userinfo.addProperty("public_notice", "http://" + r.headers.get("Host").get(0) + "/_standin/notice");
        }
    }

    /** The notice page (/_standin/notice). */
    static synchronized String notice() {
        return notice == null ? "" : notice;
    }

    /** The last code sent to this phone (or e-mail), or null. */
    public static synchronized String smsCodeFor(String account) {
        return smsCodes.get(account);
    }

    static synchronized Object call(Methods methods, Store store, String method, Request r) {
        { Object profile = AccountProfileMethods.call(store, method, r); if (profile != NONE) return profile; }
        switch (method) {
            case "CommonAccount.sendSmsCodeNew":
            case "CommonAccount.sendCodeByEmail":
                return sendCode(r);
            case "CommonAccount.register":
                return register(r);
            case "UserIntf.login":
                return login(r);
            case "CommonAccount.checkWeakPwd":
                return checkWeakPwd(r);
            case "UserIntf.checkAccount":
            case "CommonAccount.checkPhone":
                return checkAccount(r);
            case "CommonAccount.findAccountPwd":
                return findAccountPwd(r);
            case "CommonAccount.getSortStateList":
                return sortStateList();
            default:
                return AccountQrMethods.call(store, method, r);
        }
    }

    private static String sendCode(Request r) {
        String account = r.get("account");
        if (account == null || account.isEmpty()) {
            return error(AccountEntry.ERROR_EMPTY_FIELD, "account must not be empty");
        }
        if ("2".equals(r.get("condition")) && AccountEntry.find(account) != null) {
            return error(ERROR_ALREADY_REGISTERED, "account already registered");
        }
        smsCodes.put(account, String.format("%06d", random.nextInt(1000000)));
        JsonObject data = new JsonObject();
        data.addProperty("vt", "vt-" + account);
        return ok("data", data);
    }

    private static String register(Request r) {
        String account = r.get("account");
        String code = r.get("smscode") != null ? r.get("smscode") : r.get("emailcode"); // by phone or by e-mail
        if (!codeMatches(account, code)) {
            return error(ERROR_WRONG_SMS_CODE, "wrong verification code");
        }
        AccountEntry.Result result = AccountEntry.register(account, r.get("password"));
        if (!result.isSuccess()) {
            return error(result.errorCode, result.errorMessage);
        }
        smsCodes.remove(account);
        return ok("data", user(result.account, account));
    }

    private static String login(Request r) {
        String account = r.get("username");
        String smsCode = r.get("smscode");
        AccountEntry.Result result;
        if (smsCode != null && !smsCode.isEmpty()) {
            if (!codeMatches(account, smsCode)) {
                return error(ERROR_WRONG_SMS_CODE, "wrong verification code");
            }
            QihooAccount registered = AccountEntry.find(account);
            if (registered == null) {
                return error(AccountEntry.ERROR_NO_ACCOUNT, "account does not exist");
            }
            smsCodes.remove(account);
            result = new AccountEntry.Result(registered, 0, null);
        } else {
            result = AccountEntry.login(account, r.get("password"));
        }
        if (result.errorCode == AccountEntry.ERROR_WRONG_PASSWORD) {
            int failed = wrongPasswords.merge(account, 1, Integer::sum);
            JsonObject detail = new JsonObject();
            detail.addProperty("restTimes", String.valueOf(Math.max(0, MAX_PASSWORD_TRIES - failed)));
            return error(result.errorCode, result.errorMessage, detail);
        }
        if (!result.isSuccess()) {
            return error(result.errorCode, result.errorMessage);
        }
        wrongPasswords.remove(account);
        return ok("user", user(result.account, account));
    }

    /** Before a code is sent to find a password or to log in: the account must be registered. */
    private static String checkAccount(Request r) {
        if (AccountEntry.find(r.get("account")) == null) {
            return error(AccountEntry.ERROR_NO_ACCOUNT, "account does not exist");
        }
        return ok("data", new JsonObject());
    }

    /** Find password by phone: the code sent to the phone must match; the new password replaces the old one. */
    private static String findAccountPwd(Request r) {
        String account = r.get("account");
        if (!codeMatches(account, r.get("smscode") != null ? r.get("smscode") : r.get("emailcode"))) { // by phone or by e-mail
            return error(ERROR_WRONG_SMS_CODE, "wrong verification code");
        }
        AccountEntry.Result result = AccountEntry.resetPassword(account, r.get("newpwd"));
        if (!result.isSuccess()) {
            return error(result.errorCode, result.errorMessage);
        }
        smsCodes.remove(account);
        return ok("user", user(result.account, account));
    }

    /** The password check before a register / reset: an empty password is refused, any other is accepted. */
    private static String checkWeakPwd(Request r) {
        String pwd = r.get("pwd");
        if (pwd == null || pwd.isEmpty()) {
            return error(AccountEntry.ERROR_EMPTY_FIELD, "password must not be empty");
        }
        return ok("data", new JsonObject());
    }

    /**
     * The country list of the phone pages' country picker, grouped in sections: the common
     * countries first, then by initial ([{"name", "countries": [{"name", "code", "pattern",
     * "family"}]}]).
     */
    private static String sortStateList() {
        String[][][] sections = {
                {{"Common"}, {"China", "+86", "^1\\d{10}$", "C"}, {"Hong Kong", "+852", "^[5-9]\\d{7}$", "H"}},
                {{"G"}, {"Germany", "+49", "^1[5-7]\\d{8,9}$", "G"}},
                {{"H"}, {"Hong Kong", "+852", "^[5-9]\\d{7}$", "H"}},
                {{"U"}, {"United Kingdom", "+44", "^7\\d{9}$", "U"}, {"United States", "+1", "^\\d{10}$", "U"}},
        };
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (String[][] section : sections) {
            JsonObject group = new JsonObject();
            group.addProperty("name", section[0][0]);
            com.google.gson.JsonArray countries = new com.google.gson.JsonArray();
            for (int i = 1; i < section.length; i++) {
                JsonObject country = new JsonObject();
                country.addProperty("name", section[i][0]);
                country.addProperty("code", section[i][1]);
                country.addProperty("pattern", section[i][2]);
                country.addProperty("family", section[i][3]);
                countries.add(country);
            }
            group.add("countries", countries);
            list.add(group);
        }
        return ok("data", list);
    }

    private static boolean codeMatches(String account, String code) {
        String sent = smsCodes.get(account);
        return sent != null && sent.equals(code);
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

    static String ok(String key, JsonElement body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", 0);
        answer.addProperty("errmsg", "");
        answer.add(key, body);
        return answer.toString();
    }

    static String error(int code, String message) {
        return error(code, message, new JsonObject());
    }

    private static String error(int code, String message, JsonObject detail) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", code);
        answer.addProperty("errmsg", message);
        answer.add("errdetail", detail);
        return answer.toString();
    }
}
