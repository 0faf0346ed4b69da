// Stand-in for the account SDK's account server (sign-in service; the SDK core and its server are missing from the tree): the calls of the SDK's pages for a signed-in account (modify the password, bind or change the phone and e-mail, complete the user info), answered from AccountEntry's accounts in memory.
package cloudserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import com.qihoo360.accounts.QihooAccount;

import app.account.api.entry.AccountEntry;

/**
 * The signed-in account is the one whose Q the request carries (see {@link #signedIn}). A code
 * "sent" to the account's own phone or e-mail, or to a new one, is kept here ({@link #codeFor}
 * reads it as the phone or mailbox would). Complete-info, the account check before it and the
 * log-in of an account marked weak need no signed-in account. Calls this file does not serve
 * answer {@link AccountMethods#NONE} (AccountMethods answers them).
 */
public final class AccountProfileMethods {

    /** The SDK's status for an account that exists already (complete-info: the phone's account is linked, no password). */
    static final int ERROR_ACCOUNT_EXISTS = 1037;
    /** A phone another account holds, bound without the multi-bind consent (force_bind 2). */
    static final int ERROR_MOBILE_TAKEN = 1106;

    private static final Map<String, String> codes = new HashMap<>();
    /** Accounts whose password the server counts as weak: a log-in with it says so (weak_info). */
    private static final java.util.Set<String> weakPasswords = new java.util.HashSet<>();
    /** Third-party identities ("platform:openid") and the account each completed its info with. */
    private static final Map<String, String> linked = new HashMap<>();
    /** Per account name: the phone and e-mail bound to it (field "mobile" / "loginemail"), where changed here. */
    private static final Map<String, Map<String, String>> profiles = new HashMap<>();
    private static final Random random = new Random();

    private AccountProfileMethods() {
    }

    /** The last code sent to this phone or e-mail by a signed-in account's page, or null. */
    public static synchronized String codeFor(String account) {
        return codes.get(account);
    }

    /** The phone bound to this account: the one bound here, else its name when that is a phone. */
    public static synchronized String mobileOf(String name) {
        String bound = profiles.getOrDefault(name, new HashMap<>()).get("mobile");
        return bound != null ? bound : (name.contains("@") ? "" : name);
    }

    /** The e-mail bound to this account: the one bound here, else its name when that is an e-mail. */
    public static synchronized String emailOf(String name) {
        String bound = profiles.getOrDefault(name, new HashMap<>()).get("loginemail");
        return bound != null ? bound : (name.contains("@") ? name : "");
    }

    /** From now on a log-in of this account answers that its password is weak (and asks to notice it). */
    public static synchronized void markWeakPassword(String name) {
        weakPasswords.add(name);
    }

    /** The account a third-party identity completed its info with (its phone or e-mail), or null. */
    public static synchronized String linkedAccount(String platform, String openId) {
        return linked.get(platform + ":" + openId);
    }

    private static void bind(String name, String field, String value) {
        profiles.computeIfAbsent(name, k -> new HashMap<>()).put(field, value);
    }

    static synchronized Object call(Store store, String method, Request r) {
        switch (method) {
            case "CommonAccount.oauthLoginNew":
                return r.get("mobile") == null && r.get("email") == null ? AccountMethods.NONE : completeInfo(r);
            case "UserIntf.login":
                return weakPasswords.contains(r.get("username")) ? weakPasswordLogin(r) : AccountMethods.NONE;
            case "CommonAccount.checkAccountExist":
                return AccountEntry.find(r.get("account")) == null
                        ? AccountMethods.ok("data", new JsonObject()) : AccountMethods.error(ERROR_ACCOUNT_EXISTS, "account already registered");
            default:
                break;
        }
        String self = signedIn(r);
        if (self == null) {
            return AccountMethods.NONE;
        }
        String account = r.get("account");
        boolean own = account == null || account.isEmpty();
        switch (method) {
            case "CommonAccount.sendSmsCodeNew":
                return own ? sendCode(mobileOf(self)) : sendCodeToNew(account, r);
            case "CommonAccount.sendCodeByEmail":
                return own ? sendCode(emailOf(self)) : sendCodeToNew(account, r);
            case "CommonAccount.bindEmail":
                return bindEmail(self, r.get("bindEmail"), r);
            case "CommonAccount.modifyLoginEmail":
                return bindEmail(self, r.get("loginEmail"), r);
            case "CommonAccount.checkSecWay":
                return checkSecWay(self, r);
            case "CommonAccount.modifyMobile":
                return bindMobile(store, self, r.get("newmobile"), r);
            case "AccountToken.getSecWays":
                return secWays(self);
            case "CommonAccount.bindMobileCheck":
                return bindMobileCheck(self, r.get("mobile"), "1".equals(r.get("multi_bind")));
            case "CommonAccount.bindMobile":
                return bindMobile(store, self, r.get("mobile"), r);
            case "CommonAccount.getUserInfo":
                return AccountMethods.ok("data", user(AccountEntry.find(self), self));
            case "CommonAccount.findAccountPwd":
                return own ? modifyPassword(self, r) : AccountMethods.NONE;
            default:
                return AccountMethods.NONE;
        }
    }

    /**
     * The name of the account whose Q the request carries (cookie "Q"; a request whose cookie
     * names the SDK hides carries Q and T under empty names), or null.
     */
    private static String signedIn(Request r) {
        java.util.Set<String> hidden = new java.util.HashSet<>();
        for (String header : r.headers.getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String item : header.split(";")) {
                if (item.trim().startsWith("=")) {
                    hidden.add(item.trim().substring(1));
                }
            }
        }
        String q = r.cookies.get("Q");
        for (String name : AccountEntry.accounts.keySet()) {
            QihooAccount account = AccountEntry.find(name);
            if (account.qValue.equals(q) || hidden.contains(account.qValue)) {
                return name;
            }
        }
        return null;
    }

    private static String sendCode(String to) {
        codes.put(to, String.format("%06d", random.nextInt(1000000)));
        JsonObject data = new JsonObject();
        data.addProperty("vt", "vt-" + to);
        return AccountMethods.ok("data", data);
    }

    /** A code to a phone or e-mail the account is to bind: one that names a registered account is refused (condition 2). */
    private static String sendCodeToNew(String to, Request r) {
        if ("2".equals(r.get("condition")) && AccountEntry.find(to) != null) {
            return AccountMethods.error(AccountMethods.ERROR_ALREADY_REGISTERED, "account already registered");
        }
        return sendCode(to);
    }

    private static boolean codeMatches(String to, String code) {
        String sent = codes.get(to);
        return sent != null && sent.equals(code);
    }

    /** Modify password: the code sent to the account's own phone (or e-mail) must match; the new password replaces the old. */
    private static String modifyPassword(String self, Request r) {
        boolean byPhone = r.get("smscode") != null;
        String to = byPhone ? mobileOf(self) : emailOf(self);
        if (!codeMatches(to, byPhone ? r.get("smscode") : r.get("emailcode"))) {
            return AccountMethods.error(AccountMethods.ERROR_WRONG_SMS_CODE, "wrong verification code");
        }
        AccountEntry.Result result = AccountEntry.resetPassword(self, r.get("newpwd"));
        if (!result.isSuccess()) {
            return AccountMethods.error(result.errorCode, result.errorMessage);
        }
        codes.remove(to);
        return AccountMethods.ok("user", user(result.account, self));
    }

    /** A sensitive step (sensop) proved by the code sent to the account's own phone (vtype secMobile) or e-mail. */
    private static String checkSecWay(String self, Request r) {
        String to = "secMobile".equals(r.get("vtype")) ? mobileOf(self) : emailOf(self);
        if (!codeMatches(to, r.get("vc"))) {
            return AccountMethods.error(AccountMethods.ERROR_WRONG_SMS_CODE, "wrong verification code");
        }
        codes.remove(to);
        JsonObject data = new JsonObject();
        data.addProperty("vt", "vt-" + r.get("sensop") + "-" + self);
        return AccountMethods.ok("data", data);
    }

    /** Bind or change the login e-mail: the code sent to that address must match; the answer's headers carry the account's Q and T. */
    private static String bindEmail(String self, String email, Request r) {
        if (email == null || !codeMatches(email, r.get("emscode"))) {
            return AccountMethods.error(AccountMethods.ERROR_WRONG_SMS_CODE, "wrong verification code");
        }
        codes.remove(email);
        bind(self, "loginemail", email);
        QihooAccount account = AccountEntry.find(self);
        r.responseHeaders.put("Q", account.qValue);
        r.responseHeaders.put("T", account.token);
        return AccountMethods.ok("data", new JsonObject());
    }

    /**
     * Bind or change the phone: the code sent to that phone must match; the answer's headers carry the account's Q and T.
     * The cloud-disk account of the same qid has the phone bound from then on (the safe box and the invite page read it).
     */
    private static String bindMobile(Store store, String self, String mobile, Request r) {
        String sent = codes.containsKey(mobile) ? codes.get(mobile) : AccountMethods.smsCodeFor(mobile);
        if (sent == null || !sent.equals(r.get("smscode"))) {
            return AccountMethods.error(AccountMethods.ERROR_WRONG_SMS_CODE, "wrong verification code");
        }
        if (holderOf(self, mobile) != null && !"2".equals(r.get("force_bind"))) {
            return AccountMethods.error(ERROR_MOBILE_TAKEN, "the phone is bound to another account");
        }
        codes.remove(mobile);
        bind(self, "mobile", mobile);
        QihooAccount account = AccountEntry.find(self);
        if (store.usersByQid.containsKey(account.qid)) {
            FeedShareSafeBoxMethods.state(store.usersByQid.get(account.qid)).mobile = mobile;
        }
        r.responseHeaders.put("Q", account.qValue);
        r.responseHeaders.put("T", account.token);
        return AccountMethods.ok("data", new JsonObject());
    }

    /**
     * Complete the info of a third-party sign-in (its platform's access token and open id) with a
     * phone or an e-mail: the code sent to it must match; one not registered yet becomes an
     * account with the password given; the identity is linked to that account, which is logged in.
     */
    private static String completeInfo(Request r) {
        boolean byPhone = r.get("mobile") != null;
        String to = byPhone ? r.get("mobile") : r.get("email");
        String sent = AccountMethods.smsCodeFor(to);
        if (sent == null || !sent.equals(byPhone ? r.get("smscode") : r.get("emailcode"))) {
            return AccountMethods.error(AccountMethods.ERROR_WRONG_SMS_CODE, "wrong verification code");
        }
        if (AccountEntry.find(to) == null) {
            AccountEntry.Result made = AccountEntry.register(to, r.get("password"));
            if (!made.isSuccess()) {
                return AccountMethods.error(made.errorCode, made.errorMessage);
            }
        }
        linked.put(r.get("platform") + ":" + r.get("openid"), to);
        return AccountMethods.ok("user", user(AccountEntry.find(to), to));
    }

    /** A password log-in of an account marked weak: the user answered with weak_info. */
    private static String weakPasswordLogin(Request r) {
        AccountEntry.Result result = AccountEntry.login(r.get("username"), r.get("password"));
        if (!result.isSuccess()) {
            return AccountMethods.error(result.errorCode, result.errorMessage);
        }
        JsonObject user = user(result.account, r.get("username"));
        JsonObject weak = new JsonObject();
        weak.addProperty("is_weak", true);
        weak.addProperty("noticeWhenWeak", true);
        user.add("weak_info", weak);
        return AccountMethods.ok("user", user);
    }

    /** The account's ways to prove it is its own: the bound phone (zone + number), the login e-mail; with a vt. */
    private static String secWays(String self) {
        JsonObject ways = new JsonObject();
        String mobile = mobileOf(self);
        if (mobile.startsWith("+86")) {
            JsonObject secMobile = new JsonObject();
            secMobile.addProperty("zone", "+86");
            secMobile.addProperty("number", mobile.substring(3));
            ways.add("secMobile", secMobile);
        }
        ways.addProperty("loginEmail", emailOf(self));
        ways.addProperty("secEmail", "");
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", 0);
        answer.addProperty("errmsg", "");
        answer.add("secways", ways);
        answer.addProperty("vt", "vt-secways-" + self);
        return answer.toString();
    }

    /** A phone another account is registered under or has bound, or null. */
    private static String holderOf(String self, String mobile) {
        if (AccountEntry.find(mobile) != null && !mobile.equals(self)) {
            return mobile;
        }
        for (String name : AccountEntry.accounts.keySet()) {
            if (!name.equals(self) && mobile.equals(mobileOf(name))) {
                return name;
            }
        }
        return null;
    }

    /**
     * Before a phone is bound: status 0 when it is free; when another account holds it, 1, or 3
     * with tips where the page offers binding it to more than one account (multi_bind).
     */
    private static String bindMobileCheck(String self, String mobile, boolean multiBind) {
        JsonObject data = new JsonObject();
        if (holderOf(self, mobile) == null) {
            data.addProperty("status", 0);
        } else if (!multiBind) {
            data.addProperty("status", 1);
        } else {
            data.addProperty("status", 3);
            data.addProperty("show_tips", 1);
            data.addProperty("tips", "This phone is bound to another account.$$Bind it to this account too?");
        }
        return AccountMethods.ok("data", data);
    }

    private static JsonObject user(QihooAccount account, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("", account.qid); // the name the SDK's UserInfoResponse reads id and tokens under
        user.addProperty("qid", account.qid);
        user.addProperty("username", name);
        user.addProperty("nickname", name);
        user.addProperty("loginemail", emailOf(name));
        user.addProperty("mobile", mobileOf(name));
        return user;
    }
}
