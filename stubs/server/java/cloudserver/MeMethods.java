// Stand-in for the cloud-disk API server: the team, VIP and pay, invite and wallet, campaign, Me tab, update and feedback methods.
package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cloudserver.Store.ApiError;
import cloudserver.Store.User;

/**
 * Pay / VIP records, free trial, invite cash-back and red packets, WeChat follow QR, campaigns,
 * enterprise members and departments, shared-folder permissions, app update check, feedback upload
 * and the client-IP lookup of the network diagnosis. State is kept per account (qid) in this file.
 * Nothing is ever paid here: an order stays unpaid unless a test marks it paid with
 * {@link #markOrderPaidForTest}.
 */
public final class MeMethods {
    static final Object NONE = new Object();

    /** Version the update check answers; a test may raise it. */
    public static volatile int latestVersionCode = 1;
    public static volatile String latestVersionName = "1.0.0";
    /** 1 when the latest version is a forced update (the app cannot be used without it). */
    public static volatile int latestForceUpdate = 0;
    /** How long (seconds) the free trial runs; then an account that bought nothing reads as expired. A test may shorten it. */
    public static volatile long trialLifetimeSeconds = 7L * 24 * 3600;
    /** The space (bytes) the free trial's package holds. */
    static final long TRIAL_SIZE = 100L * 1024 * 1024 * 1024;

    static final class Order {
        String id;
        String bankCode;
        String amount = "99.00";   // a seeded paid order reads as one bought at the usual price
        long buySize = 100L * 1024 * 1024 * 1024;
        boolean paid;
        long payTime;

        /** When the package the order bought ends (seconds): a year after it was paid. */
        long end() {
            return payTime + 365L * 24 * 3600;
        }
    }

    static final class Member {
        String qid;
        String name;
        String phone = "";
        String email = "";
        String did = "0";
        long totalSize = 10L * 1024 * 1024 * 1024;
        int status = 0; // as the member list reads it: 0 joined, 1 invited (pending)
        String rule = "1"; // 1 member; the enterprise's admin is listed with another rule
        String inviteKey;
    }

    static final class Account {
        final Map<String, Order> orders = new LinkedHashMap<>();
        boolean trialUsed;
        long trialEnd; // seconds: the free trial's end
        boolean expired;
        boolean extraSpaceReceived; // the trial's extra space was handed out
        final JsonArray campaigns = new JsonArray(); // home-page campaigns the operator set up
        final JsonArray invited = new JsonArray(); // friends who signed up through the account's invite
        final JsonArray coupons = new JsonArray(); // red packets given to the account: none unless given
        int balance = 2000; // cents of invite cash-back
        final List<JsonObject> withdrawals = new ArrayList<>();
        final List<Member> members = new ArrayList<>();
        final Map<String, JsonObject> departs = new LinkedHashMap<>();
        final Map<String, JsonObject> permissions = new HashMap<>();
        String companyName;
        String contactName;
        String contactEmail;
        String contactPhone;
        String zone;
        String captcha;
        int reports;
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    /** Feedback texts received, oldest first. */
    public static final List<String> FEEDBACK = java.util.Collections.synchronizedList(new ArrayList<String>());
    /** Names of the files sent with the feedback (pictures, logs), oldest first. */
    public static final List<String> FEEDBACK_FILES = java.util.Collections.synchronizedList(new ArrayList<String>());
    private static int sequence = 1000;

    private MeMethods() {
    }

    /** For tests only: the wallet stand-in never pays, so a test marks an order paid itself. */
    public static synchronized void markOrderPaidForTest(String qid, String orderId) {
        Order order = account(qid).orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        order.paid = true;
        order.payTime = Store.now();
    }

    /** The company details /_standin/enterprise sends for the enterprise the user created. */
    static synchronized void companyDetail(User user, JsonObject data) {
        Account a = account(user.qid);
        if (a.companyName != null) {
            data.addProperty("ename", a.companyName);
        }
        data.addProperty("uname", a.contactName != null ? a.contactName : user.name);
        data.addProperty("uemail", a.contactEmail != null ? a.contactEmail : "");
        data.addProperty("uphone", a.contactPhone != null ? a.contactPhone : "");
        data.addProperty("zone", a.zone != null ? a.zone : "+86");
        data.addProperty("total_user", String.valueOf(1 + a.members.size()));
    }

    /** A package was bought and paid (is_vip of /_standin/userinfo). */
    static synchronized boolean hasPaidOrder(String qid) {
        return latestPaid(ACCOUNTS.get(qid)) != null;
    }

    /**
     * vip_state of the enterprise's pay_info: 9 never bought, 2 a paid package in force, 0 expired
     * (an account whose package ran out: tests set it with expirePackageForTest).
     */
    static synchronized int vipState(String qid) {
        Account account = ACCOUNTS.get(qid);
        if (account != null && (account.expired || account.trialUsed && Store.now() >= account.trialEnd && !hasPaidOrder(qid))) {
            return 0; // a package, or a trial with nothing bought, ran out
        }
        return hasPaidOrder(qid) || onTrial(qid) ? 2 : 9;
    }

    /** The account's free trial is running and it bought nothing (package "1", free_trial 1 in pay_info). */
    static synchronized boolean onTrial(String qid) {
        Account account = ACCOUNTS.get(qid);
        return account != null && account.trialUsed && Store.now() < account.trialEnd && !hasPaidOrder(qid);
    }

    private static void startTrial(Account account) {
        account.trialUsed = true;
        account.trialEnd = Store.now() + trialLifetimeSeconds;
    }

    /**
     * total_size of every answer that carries the account's (and the space the upload check allows): the space of
     * its package, the latest paid order's or the running free trial's, else the space it started with.
     */
    static synchronized long totalSize(User user) {
        Order latest = latestPaid(ACCOUNTS.get(user.qid));
        return latest != null ? latest.buySize : onTrial(user.qid) ? TRIAL_SIZE : user.totalSize;
    }

    /** The account's latest paid order (its package), or null. */
    private static Order latestPaid(Account account) {
        Order latest = null;
        if (account != null) {
            for (Order order : account.orders.values()) {
                if (order.paid && (latest == null || order.payTime >= latest.payTime)) {
                    latest = order;
                }
            }
        }
        return latest;
    }

    /** For tests only: the account's paid packages hold size bytes (a company that bought less). */
    public static synchronized void boughtSizeForTest(String qid, long size) {
        for (Order order : account(qid).orders.values()) {
            order.buySize = size;
        }
    }

    /** The account's enterprise has members who took their invite (is_person_with_member of /_standin/userinfo). */
    static synchronized boolean hasMembers(String qid) {
        Account account = ACCOUNTS.get(qid);
        if (account != null) {
            for (Member m : account.members) {
                if (m.status == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** package_id of /_standin/userinfo: "110" bought, "1" the free trial, "0" none. */
    static synchronized String packageId(String qid) {
        return hasPaidOrder(qid) ? "110" : onTrial(qid) ? "1" : "0";
    }

    /** expire of pay_info (seconds): the free trial's end, or a year after the latest paid order; 0 for neither. */
    static synchronized long packageEnd(String qid) {
        Account account = ACCOUNTS.get(qid);
        if (account == null) {
            return 0;
        }
        Order latest = latestPaid(account);
        return latest != null ? Math.max(account.trialEnd, latest.end()) : account.trialEnd;
    }

    /** For tests only: the account took the free trial earlier (package "1", the extra space not yet handed out). */
    public static synchronized void freeTrialForTest(String qid) {
        startTrial(account(qid));
    }

    /**
     * For tests only: the operator sets up a home-page campaign (position 1 the big dialog, 2 the small corner picture)
     * whose picture is the server's QR picture and which jumps to link.
     */
    public static synchronized void addCampaignForTest(String qid, String host, int position, String link) {
        JsonObject item = new JsonObject();
        item.addProperty("id", "C" + (++sequence));
        item.addProperty("position", position);
        item.addProperty("feq_id", "F" + sequence);
        item.addProperty("link_url", link);
        item.addProperty("img_url", "http://" + host + "/_me/qr.png");
        item.addProperty("show_close", 1);
        item.addProperty("disappear_on_click", 1);
        account(qid).campaigns.add(item);
    }

    /** A time (epoch seconds) as the app shows the answer's text verbatim: a date and time. */
    static String shownDate(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.ROOT).format(new java.util.Date(seconds * 1000));
    }

    /** For tests only: a friend signed up through the account's invite and bought a package. */
    public static synchronized void addInvitedFriendForTest(String qid, String name) {
        JsonObject friend = new JsonObject();
        friend.addProperty("name", name);
        friend.addProperty("desc", "bought a package");
        friend.addProperty("headimage", "");
        friend.addProperty("buy_time", shownDate(Store.now()));
        account(qid).invited.add(friend);
    }

    /** For tests only: the account is given a red packet (a coupon of amount yuan off a package, 30 days). */
    public static synchronized void giveCouponForTest(String qid, String name, int amount) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("rid", "R" + (++sequence));
        coupon.addProperty("amount", String.valueOf(amount));
        coupon.addProperty("is_available", 1);
        coupon.addProperty("is_expire", 0);
        coupon.addProperty("is_spend", 0);
        coupon.addProperty("name", name);
        coupon.addProperty("expire", shownDate(Store.now() + 30L * 24 * 3600));
        coupon.addProperty("description", amount + " yuan off a package");
        account(qid).coupons.add(coupon);
    }

    /** Campaign events (shown, clicked, closed) the account reported. */
    public static synchronized int reports(String qid) {
        return account(qid).reports;
    }

    /** For tests only: the account's package ran out. */
    public static synchronized void expirePackageForTest(String qid) {
        account(qid).expired = true;
    }

    /** The orders the account has opened, oldest first. */
    public static synchronized List<String> orderIds(String qid) {
        return new ArrayList<>(account(qid).orders.keySet());
    }

    static synchronized Account account(String qid) {
        Account account = ACCOUNTS.get(qid);
        if (account == null) {
            account = new Account();
            JsonObject root = new JsonObject();
            root.addProperty("did", "0");
            root.addProperty("dname", "All members");
            root.addProperty("parent_did", "-1");
            root.addProperty("level", "0");
            account.departs.put("0", root);
            ACCOUNTS.put(qid, account);
        }
        return account;
    }

    static synchronized Object call(Methods methods, Store store, String method, Request r) {
        // the server reads a last path segment like "app.apk" or "index.php" as a method name: those are routes
        if (method.isEmpty() || r.path.startsWith("/_me/") || r.path.endsWith("/index.php")) {
            return route(r);
        }
        if (!(method.startsWith("Pay.") || method.startsWith("Activity.") || method.startsWith("Redpacket.")
                || method.startsWith("Wx.") || method.startsWith("User.") || method.startsWith("Depart.")
                || method.startsWith("Enterprise.") || method.equals("MFileShare.getPermission")
                || method.equals("MFileShare.setPermission"))) {
            return NONE;
        }
        User user = methods.session(r);
        Account a = account(user.qid);
        switch (method) {
            // ---- pay ----
            case "Pay.payOrder": {
                Order order = new Order();
                order.id = "O" + (++sequence);
                order.bankCode = r.get("bank_code", "MOBILE_ZFB");
                order.amount = r.get("amount", "99.00");
                a.orders.put(order.id, order);
                JsonObject data = new JsonObject();
                data.addProperty("order_id", order.id);
                data.addProperty("paydata", "{\"order\":\"" + order.id + "\",\"channel\":\"" + order.bankCode + "\"}");
                return data;
            }
            case "Pay.getPayMemberHistory": {
                JsonArray list = new JsonArray();
                for (Order order : a.orders.values()) {
                    if (!order.paid) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("order_id", order.id);
                    item.addProperty("description", "VIP package");
                    item.addProperty("amount", order.amount);
                    item.addProperty("buy_size", order.buySize);
                    item.addProperty("pay_time", shownDate(order.payTime));
                    item.addProperty("expire", shownDate(order.end()));
                    list.add(item);
                }
                return list;
            }
            case "Pay.getVipInfo": {
                Order order = a.orders.get(r.get("order_id", ""));
                if (order == null || !order.paid) {
                    throw new ApiError(3101, "order not paid");
                }
                JsonObject data = new JsonObject();
                data.addProperty("eid", user.eid);
                data.addProperty("package_id", "110");
                data.addProperty("total_size", String.valueOf(order.buySize));
                data.addProperty("total_user", "1");
                data.addProperty("expire", String.valueOf(order.end()));
                data.addProperty("buy_size", String.valueOf(order.buySize));
                data.addProperty("buy_user", "1");
                data.addProperty("ctime", String.valueOf(order.payTime));
                data.addProperty("mtime", String.valueOf(order.payTime));
                data.addProperty("vip_desc", "VIP package");
                return data;
            }
            // ---- free trial / overdue / campaigns ----
            case "Activity.checkCanFreeTrial": {
                JsonObject data = new JsonObject();
                data.addProperty("freetrial", !a.trialUsed);
                data.addProperty("days", "7");
                data.addProperty("user", "5");
                data.addProperty("size", String.valueOf(TRIAL_SIZE));
                return data;
            }
            case "Activity.sendFreeTrial": {
                if (a.trialUsed) {
                    throw new ApiError(3201, "free trial already used");
                }
                startTrial(a);
                long expire = a.trialEnd;
                JsonObject data = new JsonObject();
                data.addProperty("total_size", String.valueOf(TRIAL_SIZE));
                data.addProperty("expire", String.valueOf(expire));
                data.addProperty("total_node", "100000");
                data.addProperty("total_user", "5");
                data.addProperty("content", "Free trial started");
                // whether this device, phone and account had a trial before (the app grants it only when none had)
                data.addProperty("imei2", false);
                data.addProperty("phone", false);
                data.addProperty("qid", false);
                return data;
            }
            case "Activity.checkIsOverdue": {
                // an expired package: the renewal reminder (dialog once per show_id) and the bar; otherwise nothing
                boolean expired = vipState(user.qid) == 0;
                JsonObject data = new JsonObject();
                data.addProperty("show", expired ? 1 : 0);
                data.addProperty("show_id", expired ? "overdue-" + user.qid : "0");
                data.addProperty("expire", expired ? 1 : 0);
                if (expired) {
                    JsonObject bar = new JsonObject();
                    bar.addProperty("color_code", 1);
                    bar.addProperty("content", "Your package has expired");
                    bar.addProperty("day", 0);
                    data.add("resident_bar", bar);
                    data.addProperty("main_content", "Your package has expired");
                    data.addProperty("extra_content", "Your package has expired. Renew it to keep your files.");
                    data.addProperty("button", "Renew now");
                }
                return data;
            }
            case "Activity.addSpaceForWeb": {
                // the trial's extra space is handed out once; its page is a picture
                boolean receive = onTrial(user.qid) && !a.extraSpaceReceived;
                a.extraSpaceReceived |= receive;
                JsonObject data = new JsonObject();
                data.addProperty("receive_success", receive);
                data.addProperty("page_url", "http://" + host(r) + "/_me/qr.png");
                // the notice shows expire as it comes, after its "valid until" label: a date
                data.addProperty("expire", java.time.LocalDate.now().plusDays(7).toString());
                return data;
            }
            case "Activity.getConfig": {
                JsonObject data = new JsonObject();
                data.add("data", a.campaigns);
                return data;
            }
            case "Activity.report":
                a.reports++;
                return new com.google.gson.JsonPrimitive(true);
            // ---- invite cash-back and red packets ----
            case "Redpacket.getConfig": {
                JsonObject data = new JsonObject();
                data.addProperty("activity_display", 1);
                data.addProperty("redpacket_display", 1);
                // the mobile the account SDK's bind page bound (the invite page needs one)
                data.addProperty("is_bind_mobile", FeedShareSafeBoxMethods.state(user).mobile.isEmpty() ? 0 : 1);
                data.addProperty("invite_display", 1);
                data.addProperty("amount", "20");
                data.addProperty("rule", "Invite a friend who buys a package and get 20 yuan.");
                return data;
            }
            case "Redpacket.getRedPacketList": {
                JsonObject data = new JsonObject();
                data.add("list", a.coupons.deepCopy());
                return data;
            }
            case "Redpacket.getInviteInfo": {
                // the account's own invite key; its picture is the QR code of the invite link that carries it
                String key = "K" + user.qid;
                JsonObject data = new JsonObject();
                data.addProperty("invite_key", key);
                data.addProperty("invite_pic_url", "http://" + host(r) + "/_me/invite/" + key + ".png");
                return data;
            }
            case "Redpacket.getAccountInfo": {
                JsonObject account = new JsonObject();
                account.addProperty("balance", a.balance);
                account.addProperty("withdrawal", String.valueOf(a.withdrawals.size()));
                int coupons = 0;
                for (com.google.gson.JsonElement c : a.coupons) {
                    coupons += c.getAsJsonObject().get("amount").getAsInt();
                }
                account.addProperty("redpacket_amount", String.valueOf(coupons));
                JsonObject data = new JsonObject();
                data.add("account", account);
                data.add("invite_list", a.invited);
                return data;
            }
            case "Redpacket.getWithdrawHistory": {
                JsonArray list = new JsonArray();
                for (JsonObject w : a.withdrawals) {
                    list.add(w);
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
            case "Redpacket.withdraw": {
                int amount = r.getInt("amount", 0);
                if (r.get("account_no", "").isEmpty() || r.get("account_name", "").isEmpty()) {
                    throw new ApiError(3301, "account and name are required");
                }
                if (amount <= 0 || amount > a.balance) {
                    throw new ApiError(3302, "balance not enough");
                }
                a.balance -= amount;
                JsonObject w = new JsonObject();
                w.addProperty("amount", String.format(java.util.Locale.ROOT, "%.2f", amount / 100.0));   // the record shows yuan
                w.addProperty("time", shownDate(Store.now()));
                JsonArray details = new JsonArray();
                JsonObject step = new JsonObject();
                step.addProperty("time", shownDate(Store.now()));
                step.addProperty("status_name", "submitted");
                step.addProperty("status_msg", "to " + r.get("account_no", ""));
                details.add(step);
                w.add("details", details);
                a.withdrawals.add(w);
                JsonObject data = new JsonObject();
                data.addProperty("submit_msg", "Withdrawal submitted");
                return data;
            }
            // ---- WeChat official account ----
            case "Wx.getQrUrl": {
                // the QR code of the official account's follow link for the signed-in account (its eid and qid, which the app sends)
                JsonObject data = new JsonObject();
                data.addProperty("url", "http://" + host(r) + "/_me/wx/follow/" + user.eid + "/" + user.qid + ".png");
                return data;
            }
            // ---- members and departments ----
            case "User.invite": {
                JsonObject info = new JsonParser().parse(r.get("invite_info", "{}")).getAsJsonObject();
                String name = info.has("name") ? info.get("name").getAsString() : "";
                if (name.trim().isEmpty()) {
                    throw new ApiError(3401, "member name is required");
                }
                Member m = new Member();
                m.qid = "inv" + (++sequence);
                m.name = name;
                m.did = info.has("did") ? info.get("did").getAsString() : "0";
                if (info.has("total_size")) {
                    m.totalSize = info.get("total_size").getAsLong();
                }
                m.status = 1;
                m.inviteKey = "IK" + sequence;
                a.members.add(m);
                return inviteInfo(r, user, m);
            }
            case "User.getInviteUrl": {
                Member m = member(a, r.get("invitee_qid", ""));
                return inviteInfo(r, user, m);
            }
            case "User.modifyUser": {
                JsonObject data = new JsonParser().parse(r.get("data", "{}")).getAsJsonObject();
                Member m = member(a, data.has("qid") ? data.get("qid").getAsString() : "");
                if (data.has("name")) {
                    m.name = data.get("name").getAsString();
                }
                if (data.has("did")) {
                    m.did = data.get("did").getAsString();
                }
                if (data.has("total_size")) {
                    m.totalSize = data.get("total_size").getAsLong();
                }
                JsonObject result = new JsonObject();
                result.addProperty("result", true);
                return result;
            }
            case "User.deleteUsers": {
                String[] qids = r.get("deleted_qids", "").split("[,|]");
                int removed = 0;
                for (String q : qids) {
                    for (int i = a.members.size() - 1; i >= 0; i--) {
                        if (a.members.get(i).qid.equals(q.trim())) {
                            a.members.remove(i);
                            removed++;
                        }
                    }
                }
                if (removed == 0) {
                    throw new ApiError(3402, "no such member");
                }
                return new com.google.gson.JsonPrimitive(true);
            }
            case "Depart.getUsersList": {
                String did = r.get("did", "0");
                JsonArray users = new JsonArray();
                users.add(memberJson(a, owner(user)));
                for (Member m : a.members) {
                    if ("0".equals(did) || m.did.equals(did)) {
                        users.add(memberJson(a, m));
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", users.size());
                data.add("users", users);
                return data;
            }
            case "Depart.getAllDeparts": {
                // The root department ("0") holds its sub-departments (sub_depart, left out for a
                // leaf department) and, with is_user=1, its users (the admin and members of the root).
                boolean withUsers = r.getInt("is_user", 0) == 1;
                JsonObject data = new JsonObject();
                data.add("depart_list", departTree(a, owner(user), "0", withUsers));
                return data;
            }
            // ---- enterprise ----
            case "Enterprise.getListByUser": {
                JsonObject ent = new JsonObject();
                ent.addProperty("eid", FeedShareSafeBoxMethods.homeEid(user));
                ent.addProperty("name", a.companyName != null ? a.companyName : user.name + "'s company");
                JsonArray owner = new JsonArray();
                owner.add(ent);
                JsonObject data = new JsonObject();
                data.add("owner", owner);
                data.add("member", FeedShareSafeBoxMethods.joinedEnterprises(user));
                data.add("overdue", new JsonArray());
                data.add("not_pay", new JsonArray());
                data.addProperty("count", 1);
                data.addProperty("canCreateMore", 0);
                data.addProperty("max_num_created_ent", 1);
                data.addProperty("adminor_count", 1);
                return data;
            }
            case "Enterprise.getCaptcha": {
                if (r.get("phone", "").isEmpty()) {
                    throw new ApiError(3501, "phone is required");
                }
                a.captcha = "123456";
                return null;
            }
            case "Enterprise.modify": {
                JsonObject data = new JsonParser().parse(r.get("data", "{}")).getAsJsonObject();
                if (data.has("captcha") && (a.captcha == null || !a.captcha.equals(data.get("captcha").getAsString()))) {
                    throw new ApiError(3502, "wrong captcha");
                }
                if (data.has("ename")) {
                    a.companyName = data.get("ename").getAsString();
                }
                if (data.has("uname")) {
                    a.contactName = data.get("uname").getAsString();
                }
                if (data.has("uemail")) {
                    a.contactEmail = data.get("uemail").getAsString();
                }
                if (data.has("uphone")) {
                    a.contactPhone = data.get("uphone").getAsString();
                }
                if (data.has("zone")) {
                    a.zone = data.get("zone").getAsString();
                }
                return new com.google.gson.JsonPrimitive(true);
            }
            // ---- shared-folder permissions ----
            case "MFileShare.getPermission": {
                JsonObject set = a.permissions.get(r.get("path", "/"));
                JsonObject data = new JsonObject();
                data.add("permissions", set != null ? named(a, owner(user), set.deepCopy()) : new JsonObject());
                return data;
            }
            case "MFileShare.setPermission": {
                JsonObject set = new JsonParser().parse(r.get("permissions", "{}")).getAsJsonObject();
                methods.shareByRights(user, r.get("path", "/"), set); // a root folder given rights is the company's shared folder
                a.permissions.put(r.get("path", "/"), set);
                return new com.google.gson.JsonPrimitive(true);
            }
            default:
                return NONE;
        }
    }

    /** Routes without a method: update check, APK, feedback upload, client IP, plain picture, QR pictures of links. */
    private static Object route(Request r) {
        String path = r.path;
        if (path.endsWith("/manual_update_check_ent.html")) {
            JsonObject info = new JsonObject();
            info.addProperty("verCode", latestVersionCode);
            info.addProperty("verName", latestVersionName);
            info.addProperty("url", "http://" + host(r) + "/_me/app.apk");
            info.addProperty("md5", md5(APK));
            info.addProperty("description", "Bug fixes");
            info.addProperty("minVerCode", 0);
            info.addProperty("forceUpdate", latestForceUpdate);
            info.addProperty("rate", 100);
            return info.toString();
        }
        if (path.endsWith("/_me/app.apk")) {
            return APK;
        }
        if (path.endsWith(".png") && (path.startsWith("/_me/invite/") || path.startsWith("/_me/wx/follow/"))) {
            // an invite or follow link's QR code: the link is the picture's own address without ".png"
            return qrPng("http://" + host(r) + path.substring(0, path.length() - ".png".length()));
        }
        if (path.endsWith("/_me/qr.png")) {
            return java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        }
        if (path.endsWith("/upload")) {
            if (r.get("content", "").isEmpty()) {
                return "{\"errno\":1,\"errmsg\":\"empty feedback\"}";
            }
            FEEDBACK.add(r.get("content", ""));
            FEEDBACK_FILES.addAll(r.fileNames);
            return "{\"errno\":0,\"errmsg\":\"\"}";
        }
        if (path.endsWith("/index.php") && "showClientIP".equals(r.get("m"))) {
            return r.remoteAddress;
        }
        return NONE;
    }

    /** The update package: a zip header and 64 KB (the app refuses packages of 10 KB or less). */
    static final byte[] APK = new byte[64 * 1024];

    static {
        APK[0] = 0x50;
        APK[1] = 0x4b;
        APK[2] = 0x03;
        APK[3] = 0x04;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The PNG of link's QR code, drawn with zxing: 360 px square, black modules on white in a 4-module quiet zone. */
    static byte[] qrPng(String link) {
        Map<com.google.zxing.EncodeHintType, Object> hints = new HashMap<>();
        hints.put(com.google.zxing.EncodeHintType.MARGIN, 4);
        hints.put(com.google.zxing.EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M);
        try {
            com.google.zxing.common.BitMatrix modules = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(link, com.google.zxing.BarcodeFormat.QR_CODE, 360, 360, hints);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(
                    modules.getWidth(), modules.getHeight(), java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < modules.getHeight(); y++) {
                for (int x = 0; x < modules.getWidth(); x++) {
                    image.setRGB(x, y, modules.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (com.google.zxing.WriterException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String host(Request r) {
        List<String> host = r.headers == null ? null : r.headers.get("Host");
        return host == null || host.isEmpty() ? "127.0.0.1" : host.get(0);
    }

    private static Member owner(User user) {
        Member m = new Member();
        m.qid = user.qid;
        m.name = user.name;
        m.rule = "0";
        return m;
    }

    private static Member member(Account a, String qid) {
        for (Member m : a.members) {
            if (m.qid.equals(qid)) {
                return m;
            }
        }
        throw new ApiError(3402, "no such member");
    }

    private static JsonObject departTree(Account a, Member admin, String did, boolean withUsers) {
        JsonObject node = a.departs.get(did).deepCopy();
        JsonArray subs = new JsonArray();
        for (JsonObject d : a.departs.values()) {
            if (did.equals(d.get("parent_did").getAsString())) {
                subs.add(departTree(a, admin, d.get("did").getAsString(), withUsers));
            }
        }
        if (subs.size() > 0 || "0".equals(did)) { // a leaf department has none; the root always has the list
            node.add("sub_depart", subs);
        }
        if (withUsers) {
            JsonArray users = new JsonArray();
            for (Member m : membersIn(a, admin, did)) {
                users.add(memberJson(a, m));
            }
            node.add("users", users);
            node.addProperty("user_count", users.size());
        }
        return node;
    }

    /** The users right in a department: the admin in the root ("0"), each member in its own. */
    private static List<Member> membersIn(Account a, Member admin, String did) {
        List<Member> in = new ArrayList<>();
        if ("0".equals(did)) {
            in.add(admin);
        }
        for (Member m : a.members) {
            if (m.did.equals(did)) {
                in.add(m);
            }
        }
        return in;
    }

    /** A saved permission set (entries hold only qid or did) with each member's name and each department's name and user count. */
    private static JsonObject named(Account a, Member admin, JsonObject set) {
        List<Member> everyone = new ArrayList<>(a.members);
        everyone.add(admin);
        for (String scope : new String[] {"0", "1", "2"}) {
            JsonObject list = set.has(scope) && set.get(scope).isJsonObject() ? set.getAsJsonObject(scope) : new JsonObject();
            for (com.google.gson.JsonElement e : list.has("user") ? list.getAsJsonArray("user") : new JsonArray()) {
                String qid = e.getAsJsonObject().get("qid").getAsString();
                for (Member m : everyone) {
                    if (m.qid.equals(qid)) {
                        e.getAsJsonObject().addProperty("name", m.name);
                    }
                }
            }
            for (com.google.gson.JsonElement e : list.has("depart") ? list.getAsJsonArray("depart") : new JsonArray()) {
                String did = e.getAsJsonObject().get("did").getAsString();
                if (a.departs.containsKey(did)) {
                    e.getAsJsonObject().addProperty("dname", a.departs.get(did).get("dname").getAsString());
                    e.getAsJsonObject().addProperty("user_count", membersIn(a, admin, did).size());
                }
            }
        }
        return set;
    }

    /**
     * A user's right on a root folder that its maker shared by rights, as the Share tab's "perm" reads it (0 view,
     * 1 upload, 2 all rights), or -1 for none. The maker and the company's admin have all rights; anyone else the
     * highest scope whose users name them, whose departments hold their department or one above it, or whose "_all"
     * flag is set.
     */
    static synchronized int sharedRight(User user, User maker, String path) {
        String adminQid = adminOf(maker.qid);
        JsonObject set = account(maker.qid).permissions.get(path);
        if (user.qid.equals(maker.qid) || user.qid.equals(adminQid)) {
            return 2;
        } else if (set == null) {
            return -1;
        }
        Account company = account(adminQid);
        List<String> departs = new ArrayList<>(); // the user's department and those above it
        for (Member m : company.members) {
            for (String did = m.did; m.qid.equals(user.qid) && company.departs.containsKey(did);
                    did = company.departs.get(did).get("parent_did").getAsString()) {
                departs.add(did);
            }
        }
        String[] all = {"read_all", "upload_all", "edit_all"};
        int right = -1;
        for (int scope = 0; scope <= 2; scope++) {
            String key = String.valueOf(scope);
            JsonObject list = set.has(key) && set.get(key).isJsonObject() ? set.getAsJsonObject(key) : new JsonObject();
            boolean named = set.has(all[scope]) && set.get(all[scope]).isJsonPrimitive() && set.get(all[scope]).getAsBoolean();
            for (com.google.gson.JsonElement e : list.has("user") ? list.getAsJsonArray("user") : new JsonArray()) {
                named |= user.qid.equals(e.getAsJsonObject().get("qid").getAsString());
            }
            for (com.google.gson.JsonElement e : list.has("depart") ? list.getAsJsonArray("depart") : new JsonArray()) {
                named |= departs.contains(e.getAsJsonObject().get("did").getAsString());
            }
            right = named ? scope : right;
        }
        return right;
    }

    /** The admin of the company a user works in: the account whose members list the user, else the user. */
    private static String adminOf(String qid) {
        for (Map.Entry<String, Account> e : ACCOUNTS.entrySet()) {
            for (Member m : e.getValue().members) {
                if (m.qid.equals(qid)) {
                    return e.getKey();
                }
            }
        }
        return qid;
    }

    /** For tests: a department under parentDid ("0" = the enterprise itself). */
    static synchronized void addDepart(String adminQid, String did, String name, String parentDid) {
        JsonObject d = new JsonObject();
        d.addProperty("did", did);
        d.addProperty("dname", name);
        d.addProperty("parent_did", parentDid);
        d.addProperty("path", "/" + name);
        account(adminQid).departs.put(did, d);
    }

    /** For tests: the invitee accepted the invite (done on the web, outside the app). */
    static synchronized void acceptInvite(String adminQid, String memberQid) {
        member(account(adminQid), memberQid).status = 0;
    }

    private static JsonObject memberJson(Account a, Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("qid", m.qid);
        o.addProperty("name", m.name);
        o.addProperty("phone", m.phone);
        o.addProperty("email", m.email);
        o.addProperty("status", String.valueOf(m.status));
        o.addProperty("did", m.did);
        o.addProperty("total_size", String.valueOf(m.totalSize));
        o.addProperty("rule", m.rule);
        JsonObject depart = a.departs.get(m.did);
        o.addProperty("depart", depart == null || "0".equals(m.did) ? "" : depart.get("dname").getAsString());
        return o;
    }

    private static JsonObject inviteInfo(Request r, User user, Member m) {
        JsonObject invitee = memberJson(account(user.qid), m);
        invitee.addProperty("eid", user.eid);
        JsonObject data = new JsonObject();
        data.addProperty("invite_url", "http://" + host(r) + "/_me/invite/" + m.inviteKey);
        data.addProperty("expire", String.valueOf(Store.now() + 7L * 24 * 3600));
        data.addProperty("invite_key", m.inviteKey);
        data.add("invitee", invitee);
        return data;
    }
}
