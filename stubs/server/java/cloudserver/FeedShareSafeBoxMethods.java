// Stand-in for the cloud-disk API server: the recent feed, search, safe box and share-link methods, with the enterprise state the team screens switch.
package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import cloudserver.Store.ApiError;
import cloudserver.Store.Node;
import cloudserver.Store.User;

/**
 * Hook for the methods this file serves; NONE means "not one of them". The public static methods seed
 * state for tests without going through HTTP.
 */
public final class FeedShareSafeBoxMethods {
    static final Object NONE = new Object();

    /** Feed page size of Trends.getTrendsList / getGroupList. */
    static final int TRENDS_PAGE = 20;
    /** Uploads into one folder within this many seconds of each other form one group (4 or more). */
    static final long GROUP_WINDOW = 60;
    static final int GROUP_MIN = 4;
    /** The SMS code the stand-in "sends" to the bound mobile. */
    static final String SMS_CODE = "123456";
    /** How long (ms) a safe key issued by a right checkPass opens the box; then safe-box calls answer 1002. A test may shorten it. */
    public static volatile long safeKeyLifetimeMillis = 30L * 60 * 1000;

    /** Extra state of one user (main space). */
    static final class State {
        final Map<Long, Long> previews = new LinkedHashMap<>(); // nid -> time
        final Set<Long> hidden = new HashSet<>();
        final Map<String, Share> shares = new LinkedHashMap<>(); // short url -> share
        String mobile = "";            // bound mobile, "" = none
        boolean safeOpened;
        String safePass;               // the value setPass received (an MD5 hex), null = not set
        String safeKey;                // issued by a right checkPass
        long safeKeyTime;              // when it was issued (ms)
        boolean smsVerified;
        boolean fullTextAllowed;       // FullTextSearch is a VIP feature
        String homeEid;                // the enterprise the user created (set at the first switch)
        final Map<String, String> joined = new LinkedHashMap<>(); // eid -> name of enterprises joined
    }

    static final class Share {
        String sid;
        String shortUrl;
        List<String> paths = new ArrayList<>();
        String password = "";
        String expireDays = "7";
        long ctime;
        boolean cancelled;
    }

    private static final Map<User, State> STATES = new WeakHashMap<>();

    private FeedShareSafeBoxMethods() {
    }

    /** Test seeding: the account has this bound mobile (what the account SDK's bind page would do). */
    public static void bindMobile(CloudServer server, CloudServer.Account account, String mobile) {
        synchronized (server.store) {
            state(server.store.usersByQid.get(account.qid)).mobile = mobile;
        }
    }

    /** Test seeding: the safe box is opened with this password (the MD5 hex the app sends), the mobile bound. */
    public static void openSafeBoxForTest(CloudServer server, CloudServer.Account account, String mobile, String passMd5) {
        synchronized (server.store) {
            State s = state(server.store.usersByQid.get(account.qid));
            s.mobile = mobile;
            s.safePass = passMd5;
            s.safeOpened = true;
        }
    }

    /** The safe-box password the server holds (an MD5 hex), null when none. */
    public static String safePassword(CloudServer server, CloudServer.Account account) {
        synchronized (server.store) {
            State s = state(server.store.usersByQid.get(account.qid));
            return s.safeOpened ? s.safePass : null;
        }
    }

    /** Test seeding: a file in the account's safe box. */
    public static void putSafeFile(CloudServer server, CloudServer.Account account, String path, byte[] content) {
        synchronized (server.store) {
            User safe = server.store.usersByQid.get(account.qid).safe(server.store);
            server.store.putFile(safe, path, server.store.blobOf(content), 0, 0, true);
        }
    }

    /** True when the path is live in the account's safe box. */
    public static boolean existsInSafeBox(CloudServer server, CloudServer.Account account, String path) {
        synchronized (server.store) {
            return server.store.find(server.store.usersByQid.get(account.qid).safe(server.store), path) != null;
        }
    }

    /** Test seeding: a share link of one path (what preShare + createShare make); its short url. */
    public static String addShare(CloudServer server, CloudServer.Account account, String path) {
        synchronized (server.store) {
            User user = server.store.usersByQid.get(account.qid);
            Share s = new Share();
            s.sid = String.valueOf(server.store.ids.incrementAndGet());
            s.shortUrl = "s" + Long.toString(server.store.ids.incrementAndGet(), 36);
            s.paths.add(server.store.require(user, path).path);
            s.ctime = Store.now();
            state(user).shares.put(s.shortUrl, s);
            return s.shortUrl;
        }
    }

    /** The account's live (not cancelled) shares: short url -> "password|expire days|paths". */
    public static Map<String, String> liveShares(CloudServer server, CloudServer.Account account) {
        synchronized (server.store) {
            Map<String, String> out = new LinkedHashMap<>();
            for (Share s : state(server.store.usersByQid.get(account.qid)).shares.values()) {
                if (!s.cancelled) {
                    out.put(s.shortUrl, s.password + "|" + s.expireDays + "|" + String.join(",", s.paths));
                }
            }
            return out;
        }
    }

    /** Test seeding: the account may use full-text search (the VIP feature). */
    public static void allowFullText(CloudServer server, CloudServer.Account account) {
        synchronized (server.store) {
            state(server.store.usersByQid.get(account.qid)).fullTextAllowed = true;
        }
    }

    /** Test seeding: a department of the admin's enterprise under parentDid ("0" = the enterprise). */
    public static void addDepart(CloudServer server, CloudServer.Account admin, String did, String name, String parentDid) {
        MeMethods.addDepart(admin.qid, did, name, parentDid);
    }

    /** Test seeding: the invited member took the invite (on the web page, outside the app). */
    public static void acceptInvite(CloudServer server, CloudServer.Account admin, String memberQid) {
        MeMethods.acceptInvite(admin.qid, memberQid);
    }

    /** Test seeding: the account is a member of another enterprise (one it can switch to). */
    public static void joinEnterprise(CloudServer server, CloudServer.Account account, String eid, String name) {
        synchronized (server.store) {
            state(server.store.usersByQid.get(account.qid)).joined.put(eid, name);
        }
    }

    /** Test seeding: the account's enterprise has a paid package (a test's own call, like
     * MeMethods.markOrderPaidForTest; the wallet stand-in itself never pays). */
    public static void paidPackageForTest(CloudServer server, CloudServer.Account account) {
        MeMethods.Order order = new MeMethods.Order();
        order.id = "test-" + account.qid;
        order.paid = true;
        order.payTime = Store.now();
        synchronized (MeMethods.class) {
            MeMethods.account(account.qid).orders.put(order.id, order);
        }
    }

    /** The eid the session currently works in (changes with a switch). */
    public static String currentEid(CloudServer server, CloudServer.Account account) {
        synchronized (server.store) {
            return server.store.usersByQid.get(account.qid).eid;
        }
    }

    /** Login into another enterprise (/_standin/login with eid): only the user's own or one joined. */
    static void switchEnterprise(User user, String eid) {
        State s = state(user);
        String home = homeEid(user);
        if (!eid.equals(home) && !s.joined.containsKey(eid)) {
            throw new ApiError(40004, "not a member of this enterprise");
        }
        s.homeEid = home;
        user.eid = eid;
    }

    /** The session works in the enterprise the user created (is_admin of /_standin/userinfo). */
    static boolean isAdmin(User user) {
        return user.eid.equals(homeEid(user));
    }

    /** Fills /_standin/enterprise for the enterprise the session works in (own: its company details). */
    static void enterpriseDetail(User user, JsonObject data) {
        if (isAdmin(user)) {
            MeMethods.companyDetail(user, data);
        } else if (state(user).joined.containsKey(user.eid)) {
            data.addProperty("ename", state(user).joined.get(user.eid));
        }
    }

    static String homeEid(User user) {
        State s = state(user);
        return s.homeEid != null ? s.homeEid : user.eid;
    }

    /** Enterprise.getListByUser's "member" list: the enterprises joined, as {eid, name}. */
    static JsonArray joinedEnterprises(User user) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : state(user).joined.entrySet()) {
            JsonObject ent = new JsonObject();
            ent.addProperty("eid", e.getKey());
            ent.addProperty("name", e.getValue());
            list.add(ent);
        }
        return list;
    }

    /** The full-text (VIP) flag, also sent as the user's fts_support. */
    static boolean fullTextAllowed(User user) {
        return state(user).fullTextAllowed;
    }

    /** The user belongs to more than one enterprise (is_switch of /_standin/userinfo: the app offers the space switch). */
    static boolean canSwitch(User user) {
        return !state(user).joined.isEmpty();
    }

    static State state(User user) {
        State s = STATES.get(user);
        if (s == null) {
            s = new State();
            STATES.put(user, s);
        }
        return s;
    }

    static Object call(Methods methods, Store store, String method, Request r) {
        switch (method) {
            case "Trends.getTrendsList": return trends(methods, store, methods.session(r), null, r);
            case "Trends.getGroupList": return trends(methods, store, methods.session(r), r.get("gid", ""), r);
            case "Trends.addPreviewTrends": return addPreview(store, methods.session(r), r);
            case "Trends.hideTrends": return hideTrends(methods.session(r), r);
            case "MShare.preShare": return preShare(store, methods.session(r), r);
            case "MShare.createShare": return createShare(store, methods.session(r), r);
            case "MShare.setPassword": return setPassword(methods.session(r), r);
            case "MShare.setExpire": return setExpire(methods.session(r), r);
            case "MShare.getShareList": return shareList(store, methods.session(r), r);
            case "MShare.cancelShare": return cancelShare(methods.session(r), r);
            case "MFileShare.searchShareList": return methods.searchList(methods.session(r).shared(store), r);
            case "FullTextSearch.query": return fullText(methods, methods.session(r), r);
            case "Authority.isSetPass": return isSetPass(methods.session(r));
            case "Authority.checkSafeBoxOpen": return checkSafeBoxOpen(methods.session(r), r);
            case "Authority.openSafeBox": return openSafeBox(methods.session(r));
            case "Authority.setPass": return setPass(methods.session(r), r, false);
            case "Authority.resetPass": return setPass(methods.session(r), r, true);
            case "Authority.changePass": return changePass(methods.session(r), r);
            case "Authority.checkPass": return checkPass(methods.session(r), r);
            case "Authority.sendVerificationToMobile": return sendSms(methods.session(r));
            case "Authority.checkVerification": return checkSms(methods.session(r), r);
            case "Authority.getAuthentication": return authentication(methods.session(r));
            case "SFile.saveSafeKey": safeSpace(store, methods.session(r), r); return new JsonObject();
            case "SFile.getNodeList": return methods.getNodeList(safeSpace(store, methods.session(r), r), r);
            case "SFile.getAllNodeByPath": return methods.getAllNodeByPath(safeSpace(store, methods.session(r), r), r);
            case "SFile.createDir": return methods.createDir(safeSpace(store, methods.session(r), r), r);
            case "SFile.rename": return methods.rename(safeSpace(store, methods.session(r), r), r);
            case "SFile.move": return methods.move(safeSpace(store, methods.session(r), r), r);
            case "SFile.recycle": return methods.recycle(safeSpace(store, methods.session(r), r), r);
            case "SFile.getThumbByPath": return methods.getThumbByPath(safeSpace(store, methods.session(r), r), r);
            case "SFile.transportToSafeBox": return transport(store, methods.session(r), r, true);
            case "SFile.transportFromSafeBox": return transport(store, methods.session(r), r, false);
            default:
                return NONE;
        }
    }

    // ---- recent feed (Trends) ----

    private static final class Entry {
        Node node;
        String action;
        long time;
        String gid;     // set on grouped uploads
        int count;
    }

    private static List<Entry> feed(Store store, User user) {
        State state = state(user);
        List<Entry> all = new ArrayList<>();
        for (Node n : user.byPath.values()) {
            if (n.dir || state.hidden.contains(n.nid)) {
                continue;
            }
            all.add(entry(n, "upload", n.ctime));
            if (n.version > 1) {
                all.add(entry(n, "edit", n.mtime));
            }
        }
        for (Map.Entry<Long, Long> p : state.previews.entrySet()) {
            Node n = user.byNid.get(p.getKey());
            if (n != null && !n.dir && !state.hidden.contains(n.nid)) {
                all.add(entry(n, "preview", p.getValue()));
            }
        }
        all.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.node.nid, a.node.nid));
        // uploads into one folder close in time become one group entry
        List<Entry> out = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            Entry e = all.get(i);
            int j = i;
            if ("upload".equals(e.action)) {
                while (j + 1 < all.size() && "upload".equals(all.get(j + 1).action)
                        && all.get(j + 1).node.pid == e.node.pid && e.time - all.get(j + 1).time <= GROUP_WINDOW) {
                    j++;
                }
            }
            if (j - i + 1 >= GROUP_MIN) {
                String gid = "g" + e.node.pid + "_" + e.time;
                Entry g = new Entry();
                g.action = "upload";
                g.time = e.time;
                g.gid = gid;
                g.count = j - i + 1;
                out.add(g);
                for (int k = i; k <= j; k++) {
                    all.get(k).gid = gid;
                }
                i = j;
            } else {
                out.add(e);
            }
        }
        // keep the grouped members reachable for getGroupList
        List<Entry> members = new ArrayList<>();
        for (Entry e : all) {
            if (e.gid != null) {
                members.add(e);
            }
        }
        groupMembers.put(user, members);
        return out;
    }

    private static final Map<User, List<Entry>> groupMembers = new WeakHashMap<>();

    private static Entry entry(Node n, String action, long time) {
        Entry e = new Entry();
        e.node = n;
        e.action = action;
        e.time = time;
        return e;
    }

    private static JsonObject trends(Methods methods, Store store, User user, String gid, Request r) {
        List<Entry> top = feed(store, user);
        List<Entry> list;
        if (gid == null) {
            list = top;
        } else {
            list = new ArrayList<>();
            List<Entry> members = groupMembers.get(user);
            if (members != null) {
                for (Entry e : members) {
                    if (gid.equals(e.gid)) {
                        list.add(e);
                    }
                }
            }
            if (list.isEmpty()) {
                throw new ApiError(3001, "no such group: " + gid);
            }
        }
        int start = Math.max(0, r.getInt("start", 0));
        JsonArray items = new JsonArray();
        for (int i = start; i < list.size() && i < start + TRENDS_PAGE; i++) {
            Entry e = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("action", e.action);
            o.addProperty("terminal", "android");
            o.addProperty("ctime", e.time);
            if (gid == null && e.count > 0) {
                o.addProperty("type", "group");
                o.addProperty("gid", e.gid);
                o.addProperty("count", e.count);
            } else {
                o.addProperty("type", "node");
                o.add("node", methods.nodeJson(user, e.node, true));
            }
            items.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("node_list", items);
        return data;
    }

    private static JsonObject addPreview(Store store, User user, Request r) {
        Node n = user.byNid.get(parseNid(r.get("nid", "")));
        if (n == null) {
            throw new ApiError(3001, "file does not exist: " + r.get("nid", ""));
        }
        state(user).previews.put(n.nid, Store.now());
        return new JsonObject();
    }

    private static JsonObject hideTrends(User user, Request r) {
        String nids = r.get("nids", "");
        if (nids.isEmpty()) {
            throw new ApiError(1001, "missing nids");
        }
        for (String nid : nids.split("\\|")) {
            if (!nid.trim().isEmpty()) {
                state(user).hidden.add(parseNid(nid));
            }
        }
        return new JsonObject();
    }

    private static long parseNid(String nid) {
        try {
            return Long.parseLong(nid.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad nid: " + nid);
        }
    }

    // ---- share links (MShare) ----

    private static Share findShare(User user, List<String> paths) {
        for (Share s : state(user).shares.values()) {
            if (!s.cancelled && s.paths.equals(paths)) {
                return s;
            }
        }
        return null;
    }

    private static JsonObject preShare(Store store, User user, Request r) {
        List<String> paths = new ArrayList<>();
        for (String p : r.get("paths", "").split("\\|")) {
            if (!p.trim().isEmpty()) {
                paths.add(store.require(user, p).path);
            }
        }
        if (paths.isEmpty()) {
            throw new ApiError(1001, "missing paths");
        }
        Share existing = findShare(user, paths);
        JsonObject data = new JsonObject();
        data.addProperty("is_link", existing == null ? 0 : 1);
        JsonObject info = new JsonObject();
        // the order id names the pending share; createShare turns it into a link
        String orderId = "o" + Long.toHexString(Math.abs(String.join("|", paths).hashCode())) + "_" + store.ids.incrementAndGet();
        pending.put(orderId, paths);
        info.addProperty("order_id", orderId);
        info.addProperty("pay_type", 0);
        info.addProperty("price", "0");
        info.addProperty("basename", nameOf(paths.get(0)));
        data.add("info", info);
        if (existing != null) {
            data.add("share", shareJson(store, user, existing));
        }
        return data;
    }

    private static final Map<String, List<String>> pending = new LinkedHashMap<>();

    private static JsonObject createShare(Store store, User user, Request r) {
        List<String> paths = pending.remove(r.get("order_id", ""));
        if (paths == null) {
            throw new ApiError(1001, "unknown order_id");
        }
        Share s = findShare(user, paths);
        if (s == null) {
            s = new Share();
            s.sid = String.valueOf(store.ids.incrementAndGet());
            s.shortUrl = "s" + Long.toString(store.ids.incrementAndGet(), 36);
            s.paths = paths;
            s.ctime = Store.now();
            state(user).shares.put(s.shortUrl, s);
        }
        JsonObject data = new JsonObject();
        data.add("share", shareJson(store, user, s));
        return data;
    }

    private static JsonObject shareJson(Store store, User user, Share s) {
        JsonObject o = new JsonObject();
        Node first = store.find(user, s.paths.get(0));
        o.addProperty("sid", s.sid);
        o.addProperty("qid", user.qid);
        o.addProperty("eid", user.eid);
        o.addProperty("shorturl", s.shortUrl);
        o.addProperty("linkurl", "http://share.example/" + s.shortUrl);
        o.addProperty("link_type", s.paths.size() > 1 ? "2" : first != null && first.dir ? "1" : "0");
        o.addProperty("type", s.paths.size() > 1 ? "2" : "1");
        o.addProperty("description", s.paths.size() > 1 ? nameOf(s.paths.get(0)) + " ..." : nameOf(s.paths.get(0)));
        o.addProperty("password", s.password);
        o.addProperty("ctime", String.valueOf(s.ctime));
        o.addProperty("mtime", String.valueOf(s.ctime));
        o.addProperty("expire", String.valueOf(s.ctime + Long.parseLong(s.expireDays) * 86400L));
        o.addProperty("expire_day_count", s.expireDays);
        o.addProperty("status", "0");
        o.addProperty("status_desc", "");
        o.addProperty("count_visit", "0");
        o.addProperty("count_save", "0");
        o.addProperty("count_download", "0");
        o.addProperty("thumb", "");
        o.addProperty("renew_tips", "");
        JsonArray options = new JsonArray();
        for (String days : new String[] {"1", "7", "30"}) {
            JsonObject opt = new JsonObject();
            opt.addProperty("id", days);
            opt.addProperty("label", days + " days");
            opt.addProperty("flag", days.equals(s.expireDays) ? "1" : "0");
            options.add(opt);
        }
        o.add("expire_day_count_arr", options);
        return o;
    }

    private static Share requireShare(User user, String shortUrl) {
        Share s = state(user).shares.get(shortUrl);
        if (s == null || s.cancelled) {
            throw new ApiError(3001, "share does not exist: " + shortUrl);
        }
        return s;
    }

    private static JsonObject setPassword(User user, Request r) {
        Share s = requireShare(user, r.get("shorturl", ""));
        if ("1".equals(r.get("is_pwd", "0"))) {
            String pwd = r.get("pwd", "");
            if (pwd.isEmpty()) {
                pwd = Long.toString(Math.abs((s.shortUrl + s.ctime).hashCode()) % (36L * 36 * 36 * 36), 36);
                while (pwd.length() < 4) {
                    pwd = "0" + pwd;
                }
            }
            s.password = pwd;
        } else {
            s.password = "";
        }
        JsonObject data = new JsonObject();
        data.addProperty("pwd", s.password);
        return data;
    }

    private static JsonObject setExpire(User user, Request r) {
        Share s = requireShare(user, r.get("shorturl", ""));
        String days = r.get("expire_day_count", "");
        if (!days.equals("1") && !days.equals("7") && !days.equals("30")) {
            throw new ApiError(1001, "bad expire_day_count: " + days);
        }
        s.expireDays = days;
        JsonObject data = new JsonObject();
        data.addProperty("expire", String.valueOf(s.ctime + Long.parseLong(days) * 86400L));
        data.addProperty("renew_tips", "");
        data.addProperty("expire_day_count", days);
        return data;
    }

    private static JsonObject shareList(Store store, User user, Request r) {
        List<Share> live = new ArrayList<>();
        for (Share s : state(user).shares.values()) {
            if (!s.cancelled) {
                live.add(0, s);
            }
        }
        int start = Math.max(0, r.getInt("start", 0));
        int count = Math.max(1, r.getInt("count", 20));
        JsonArray links = new JsonArray();
        for (int i = start; i < live.size() && i < start + count; i++) {
            links.add(shareJson(store, user, live.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("has_next_page", start + count < live.size());
        data.add("linklist", links);
        return data;
    }

    private static JsonObject cancelShare(User user, Request r) {
        String urls = r.get("shorturls", "");
        if (urls.isEmpty()) {
            throw new ApiError(1001, "missing shorturls");
        }
        for (String url : urls.split("\\|")) {
            requireShare(user, url.trim()).cancelled = true;
        }
        return new JsonObject();
    }

    private static String nameOf(String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    // ---- search ----

    /** Files whose stored bytes contain the word (UTF-8); a VIP feature. */
    private static JsonObject fullText(Methods methods, User user, Request r) {
        if (!state(user).fullTextAllowed) {
            throw new ApiError(31401, "full-text search is a VIP feature");
        }
        String word = r.get("word", "");
        if (word.isEmpty()) {
            throw new ApiError(1001, "missing word");
        }
        byte[] needle = word.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8);
        List<Node> found = new ArrayList<>();
        for (Node n : user.byPath.values()) {
            if (!n.dir && n.blob != null && contains(n.blob.data, needle)) {
                found.add(n);
            }
        }
        int start = Math.max(0, r.getInt("start", 0));
        int count = Math.max(1, r.getInt("count", 50));
        JsonArray list = new JsonArray();
        for (int i = start; i < found.size() && i < start + count; i++) {
            list.add(methods.foundJson(user, found.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("retnum", String.valueOf(list.size()));
        data.addProperty("total", String.valueOf(found.size()));
        data.addProperty("has_next_page", start + count < found.size());
        data.add("node_list", list);
        return data;
    }

    private static boolean contains(byte[] data, byte[] lowerNeedle) {
        String text = new String(data, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
        return text.contains(new String(lowerNeedle, StandardCharsets.UTF_8));
    }

    // ---- safe box (Authority, SFile) ----

    private static JsonPrimitive ok() {
        return new JsonPrimitive(true);
    }

    /** True when set up; errno 31100 = no bound mobile, 31300 = mobile bound but no password yet. */
    private static JsonPrimitive isSetPass(User user) {
        State s = state(user);
        if (s.mobile.isEmpty()) {
            throw new ApiError(31100, "bind a mobile number first");
        }
        if (s.safePass == null) {
            throw new ApiError(31300, "the safe box password is not set");
        }
        return ok();
    }

    /** True when opened and unlocked (see unlocked). */
    private static JsonPrimitive checkSafeBoxOpen(User user, Request r) {
        unlocked(state(user), r);
        return ok();
    }

    /** errno 31203 = not opened, 1002 = password needed: no safe_key, another one, or one past its lifetime. */
    private static void unlocked(State s, Request r) {
        if (!s.safeOpened) {
            throw new ApiError(31203, "the safe box is not opened");
        }
        String key = r.cookies.get("safe_key");
        if (s.safeKey == null || !s.safeKey.equals(key) || System.currentTimeMillis() - s.safeKeyTime >= safeKeyLifetimeMillis) {
            throw new ApiError(1002, "enter the safe box password");
        }
    }

    private static JsonPrimitive openSafeBox(User user) {
        isSetPass(user);
        state(user).safeOpened = true;
        return ok();
    }

    private static JsonPrimitive setPass(User user, Request r, boolean reset) {
        State s = state(user);
        String pass = r.get("pass", "");
        if (pass.isEmpty()) {
            throw new ApiError(1001, "missing pass");
        }
        if (s.mobile.isEmpty()) {
            throw new ApiError(31100, "bind a mobile number first");
        }
        if (reset && !s.smsVerified) {
            throw new ApiError(31500, "verify the SMS code first");
        }
        s.safePass = pass;
        s.smsVerified = false;
        s.safeKey = null;
        return ok();
    }

    private static JsonPrimitive changePass(User user, Request r) {
        State s = state(user);
        if (s.safePass == null || !s.safePass.equals(r.get("old_pass", ""))) {
            throw new ApiError(31301, "the old password is wrong");
        }
        String pass = r.get("new_pass", "");
        if (pass.isEmpty()) {
            throw new ApiError(1001, "missing new_pass");
        }
        s.safePass = pass;
        s.safeKey = null;
        return ok();
    }

    private static JsonObject checkPass(User user, Request r) {
        State s = state(user);
        JsonObject data = new JsonObject();
        if (s.safePass != null && s.safePass.equals(r.get("pass", ""))) {
            s.safeKey = "sk" + Long.toHexString(Double.doubleToLongBits(Math.random()));
            s.safeKeyTime = System.currentTimeMillis();
            r.responseHeaders.put("Set-Cookie", "safe_key=" + s.safeKey + "; Path=/");
            data.addProperty("is_pass", 0);
            data.addProperty("msg", "");
        } else {
            data.addProperty("is_pass", 1);
            data.addProperty("msg", "wrong password");
        }
        return data;
    }

    private static JsonObject sendSms(User user) {
        if (state(user).mobile.isEmpty()) {
            throw new ApiError(31100, "bind a mobile number first");
        }
        JsonObject data = new JsonObject();
        data.addProperty("interval", 60);
        return data;
    }

    private static JsonPrimitive checkSms(User user, Request r) {
        if (!SMS_CODE.equals(r.get("veri", ""))) {
            throw new ApiError(31501, "wrong verification code");
        }
        state(user).smsVerified = true;
        return ok();
    }

    /** The bound mobile (masked); errno 31100 when none is bound. */
    private static JsonObject authentication(User user) {
        String mobile = state(user).mobile;
        if (mobile.isEmpty()) {
            throw new ApiError(31100, "bind a mobile number first");
        }
        JsonObject info = new JsonObject();
        info.addProperty("secMobile", mobile);
        info.addProperty("secMobileHide", mobile.length() < 7 ? mobile
                : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
        info.addProperty("secMobileActivedStatus", !mobile.isEmpty());
        JsonObject data = new JsonObject();
        data.addProperty("ERRNO", 0);
        data.add("DATA", info);
        return data;
    }

    /** The safe-box space of the session; only with the safe_key a right checkPass issued, within its lifetime (unlocked). */
    static User safeSpace(Store store, User user, Request r) {
        unlocked(state(user), r);
        return user.safe(store);
    }

    /** Moves main-space nodes into the safe box (or back) under new_ppath, folders with their subtree. */
    private static JsonObject transport(Store store, User user, Request r, boolean intoSafeBox) {
        User safe = safeSpace(store, user, r);
        User from = intoSafeBox ? user : safe;
        User to = intoSafeBox ? safe : user;
        Node dest = store.ensureFolder(to, r.get("new_ppath", "/"));
        for (String p : r.get("paths", "").split("\\|")) {
            if (p.trim().isEmpty()) {
                continue;
            }
            Node top = store.require(from, p);
            if (top == from.root) {
                throw new ApiError(1001, "the root folder cannot be moved");
            }
            String target = dest.path + top.name() + (top.dir ? "/" : "");
            if (store.taken(to, target)) {
                throw new ApiError(3005, "a node of that name already exists: " + target);
            }
            List<Node> moving = store.subtree(from, top);
            String oldPrefix = top.path;
            for (Node n : moving) {
                store.remove(from, n);
            }
            top.pid = dest.nid;
            for (Node n : moving) {
                n.path = target + n.path.substring(oldPrefix.length());
                store.add(to, n);
            }
        }
        return new JsonObject();
    }
}
