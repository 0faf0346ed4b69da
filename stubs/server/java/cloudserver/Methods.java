// Stand-in for the cloud-disk API server: the intf.php methods, answered from the kept state.
package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qihoo.cloudisk.contact.ContactBackupActivity;
import com.qihoo360.mobilesafe.businesscard.util.SecurityUtil;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;

import cloudserver.Store.ApiError;
import cloudserver.Store.Blob;
import cloudserver.Store.Block;
import cloudserver.Store.Node;
import cloudserver.Store.RecycleEntry;
import cloudserver.Store.Upload;
import cloudserver.Store.User;

/** One method per served call; each reads the request, changes or reads the Store, answers "data". */
final class Methods {
    private static final String ZERO_B64 = Base64.getEncoder().encodeToString("0".getBytes(StandardCharsets.US_ASCII));

    private final CloudServer server;
    private final Store store;
    private final String thumbSecret = Long.toHexString(Double.doubleToLongBits(Math.random()));

    Methods(CloudServer server) {
        this.server = server;
        this.store = server.store;
    }

    Object call(String method, Request r) {
        DownloadMethods.before(store, method, r);
        switch (method) {
            case "User.getSysConfig": session(r); return sysConfig();
            case "MFile.getNodeList": return getNodeList(spaceOf(session(r), r.get("path", "/")), r);
            case "MFile.getNodeListByCategory": return getNodeListByCategory(session(r), r);
            case "MFile.getAllNodeByPath": return getAllNodeByPath(session(r), r);
            case "MFile.getNodesBaseInfo": return getNodesBaseInfo(session(r), r);
            case "MFile.createDir": return createDir(session(r), r);
            case "MFile.rename": return rename(session(r), r);
            case "MFile.move": return move(session(r), r);
            case "MFile.copyByPath": return copyByPath(session(r), r);
            case "MFile.recycle": return recycle(session(r), r);
            case "MFile.searchList": return searchList(session(r), r);
            case "MFile.getThumbByPath": return getThumbByPath(session(r), r);
            case "MFile.getFilesInRecycle": return getFilesInRecycle(session(r), r);
            case "MFile.recover": return recover(session(r), r);
            case "MFile.deleteFilesInRecycle": return deleteFilesInRecycle(session(r), r);
            case "MTimeline.getTimelineList": return getTimelineList(session(r), r);
            case "MTimeline.getTimelineByYear": return getTimelineByYear(session(r), r);
            case "MTimeline.getTimelineByDate": return getTimelineByDate(session(r), r);
            case "Wps.newFile": return newFile(session(r), r);
            case "Sync.getAudioOutputUrl": return mediaUrl(session(r), session(r), "path", "url", r);
            case "SSync.getAudioOutputUrl": {
                User user = session(r);
                return mediaUrl(user, FeedShareSafeBoxMethods.safeSpace(store, user, r), "path", "url", r);
            }
            case "Wps.getViewerUrl": {
                User user = session(r);
                User space = "1".equals(r.get("is_safe")) ? FeedShareSafeBoxMethods.safeSpace(store, user, r) : user;
                JsonObject data = mediaUrl(user, space, "path", "url", r);
                data.addProperty("url", data.get("url").getAsString().replace("/_file/", "/_view/"));
                return data;
            }
            case "Video.getPlayUrlByPath": {
                User user = session(r);
                User space = "1".equals(r.get("safebox")) ? FeedShareSafeBoxMethods.safeSpace(store, user, r) : user;
                return mediaUrl(user, space, "fname", "origin", r);
            }
            case "MFileShare.getShareNodeList": return getShareNodeList(session(r), r);
            case "MSync.getAddr": {
                User user = session(r);
                return getAddr(spaceOf(user, rootFolderOf(r.get("fname", ""))), r); // a shared folder's upload lands in it
            }
            case "SSync.getAddr": return getAddr(session(r).safe(store), r);
            case "Upload.request": return uploadRequest(session(r), r);
            case "Upload.block": return uploadBlock(session(r), r);
            case "Upload.commit": return uploadCommit(session(r), r);
            case "Upload.uploadFile": return uploadFile(session(r), r);
            case "MSync.addFile": return addFile(session(r), r);
            case "SSync.addFile": return addFile(session(r).safe(store), r);
            case "MSync.getDownloadInfo": return getDownloadInfo(session(r), r);
            case "SSync.getDownloadInfo": return getDownloadInfo(session(r).safe(store), r);
            case "Download.getMetaInfo": return getMetaInfo(session(r), r);
            case "Download.downloadBlock": return downloadBlock(session(r), r);
            case "Preview.documentConvert": return documentConvert(session(r), r);
            case "Preview.getMetaInfo": return previewMetaInfo(session(r), r);
            case "Preview.downloadBlock": return downloadBlock(session(r), r);
            case "Integral.report": return integralReport(session(r), r);
            case "Contact.upload": return contactUpload(session(r), r);
            case "Contact.getList": return contactList(session(r));
            case "Contact.delete": contactDelete(session(r), r); return new JsonObject();
            case "Contact.restore": return contactRestore(contactBackup(session(r), r, false));
            default:
                Object me = MeMethods.call(this, store, method, r);
                if (me != MeMethods.NONE) {
                    return me;
                }
                Object g = FeedShareSafeBoxMethods.call(this, store, method, r);
                if (g != FeedShareSafeBoxMethods.NONE) {
                    return g;
                }
                Object a = AccountMethods.call(this, store, method, r);
                if (a != AccountMethods.NONE) {
                    return a;
                }
                throw new ApiError(1001, "method not served by the stand-in: " + method);
        }
    }

    // ---- session ----

    /**
     * The user whose token the request carries (Cookie "token=" or a "token" field). An owner_qid names the user or the
     * owner of the files of the shared space of the enterprise the session works in (its listings' owner_qid).
     */
    User session(Request r) {
        String token = r.cookies.get("token");
        if (token == null || token.isEmpty()) {
            token = r.params.get("token");
        }
        User user = token == null ? null : store.usersByToken.get(token);
        if (user == null) {
            throw new ApiError(2006, "invalid user session");
        }
        String owner = r.get("owner_qid");
        User shared = store.sharedSpaces.get(user.eid);
        if (owner != null && !owner.isEmpty() && !owner.equals(user.qid) && !owner.equals(user.token)
                && (shared == null || !owner.equals(shared.qid))) {
            throw new ApiError(10122, "no permission for the files of " + owner);
        }
        return user;
    }

    /**
     * The space a path names: the user's own files, or else the team's shared space when only it holds the path
     * (the Shared tab lists and copies from inside shared folders with the user's session).
     */
    User spaceOf(User user, String path) {
        User shared = store.sharedSpaces.get(user.eid); // the current enterprise's; none is made here
        return store.find(user, path) == null && shared != null && store.find(shared, path) != null ? shared : user;
    }

    /** The root folder a path lies in ("/Plans/a/b.txt": "/Plans/"), or "/" for what lies at the root. */
    static String rootFolderOf(String path) {
        String p = Store.normalize(path);
        int second = p.indexOf('/', 1);
        return second < 0 ? "/" : p.substring(0, second + 1);
    }

    Object standin(String route, Request r) {
        switch (route) {
            case "login": {
                String qid = r.get("qid", "");
                if (qid.isEmpty()) {
                    throw new ApiError(1001, "missing qid");
                }
                AccountMethods.checkLogin(store, qid);
                User user = store.usersByQid.get(qid);
                if (user == null) {
                    user = store.addUser(qid, r.get("eid", qid), r.get("name", qid));
                } else if (!r.get("eid", "").isEmpty() && !r.get("eid", "").equals(user.eid)) {
                    FeedShareSafeBoxMethods.switchEnterprise(user, r.get("eid", ""));
                }
                JsonObject data = new JsonObject();
                data.addProperty("qid", user.qid);
                data.addProperty("eid", user.eid);
                data.addProperty("token", user.token);
                data.addProperty("token_dead_time", String.valueOf(Store.now() + 30L * 24 * 3600));
                return data;
            }
            case "userinfo": {
                User user = session(r);
                JsonObject data = new JsonObject();
                data.addProperty("qid", user.qid);
                data.addProperty("eid", user.eid);
                data.addProperty("uid", user.qid);
                data.addProperty("name", user.name);
                data.addProperty("userName", user.name);
                data.addProperty("nickName", user.name);
                data.addProperty("status", "1");
                data.addProperty("total_size", MeMethods.totalSize(user));
                data.addProperty("used_size", store.usedSize(user));
                // a personal space (the enterprise the user created), with members once one took the invite; a joined one is a company's
                data.addProperty("is_person", FeedShareSafeBoxMethods.isAdmin(user) ? 1 : 0);
                data.addProperty("is_person_with_member", FeedShareSafeBoxMethods.isAdmin(user) && MeMethods.hasMembers(user.qid) ? 1 : 0);
                data.addProperty("has_weltatro", 1);
                data.addProperty("fts_support", FeedShareSafeBoxMethods.fullTextAllowed(user) ? 1 : 0);
                data.addProperty("is_admin", FeedShareSafeBoxMethods.isAdmin(user));
                data.addProperty("is_switch", FeedShareSafeBoxMethods.canSwitch(user) ? 1 : 0);
                data.addProperty("is_vip", MeMethods.vipState(user.qid) == 2);
                data.addProperty("package_id", MeMethods.packageId(user.qid));
                // PDF files are previewed through Preview.documentConvert / getMetaInfo / downloadBlock.
                data.addProperty("preview_file_pdf_extensions", "pdf");
                AccountMethods.addNotice(r, data);
                return data;
            }
            case "notice": return AccountMethods.notice();
            case "enterprise": {
                User user = session(r);
                JsonObject pay = new JsonObject();
                pay.addProperty("is_vip", MeMethods.vipState(user.qid) == 2);
                pay.addProperty("vip_state", MeMethods.vipState(user.qid));
                pay.addProperty("package_id", MeMethods.packageId(user.qid));
                pay.addProperty("can_expand", "0");
                pay.addProperty("free_trial", MeMethods.onTrial(user.qid) ? 1 : 0);
                pay.addProperty("total_size", String.valueOf(MeMethods.totalSize(user)));
                pay.addProperty("expire", MeMethods.packageEnd(user.qid));
                pay.addProperty("eid", user.eid);
                JsonObject data = new JsonObject();
                data.addProperty("eid", user.eid);
                data.addProperty("ename", user.name);
                data.addProperty("owner_qid", user.qid);
                data.addProperty("used_size", store.usedSize(user));
                data.addProperty("total_size", MeMethods.totalSize(user));
                data.addProperty("total_user", "1");
                data.addProperty("user_num", "1");
                data.addProperty("ctime", String.valueOf(user.root.ctime));
                data.addProperty("status", "1");
                data.addProperty("is_vip", false);
                if (MeMethods.vipState(user.qid) != 9) { // never bought: no pay_info, as the app reads "not bought"
                    data.add("pay_info", pay);
                }
                FeedShareSafeBoxMethods.enterpriseDetail(user, data);
                return data;
            }
            default:
                throw new ApiError(1001, "unknown stand-in route " + route);
        }
    }

    // ---- config ----

    private JsonObject sysConfig() {
        JsonObject conf = new JsonObject();
        conf.addProperty("is_global", 1);
        conf.addProperty("show_import", 1);
        conf.addProperty("account_guard_url", "");
        conf.addProperty("show_buy", 1);
        conf.addProperty("privacy_protocol_version", 0);
        conf.addProperty("retrieve_interval", 1);
        JsonObject data = new JsonObject();
        data.add("conf", conf);
        data.add("thumb_picture", strings("jpg", "jpeg", "png", "gif", "bmp", "webp"));
        data.add("thumb_video", new JsonArray());
        data.addProperty("thumb_type", 0);
        data.add("filter_bhash_verify_scids", new JsonArray());
        return data;
    }

    // ---- listing ----

    JsonObject getNodeList(User user, Request r) {
        Node folder = store.requireFolder(user, r.get("path", "/"));
        List<Node> kids = store.children(user, folder);
        sort(kids, r.get("skey", "name"), "1".equals(r.get("isdesc")));
        return page(user, kids, r, folder.path + "|" + folder.nid + "_" + folder.childStamp);
    }

    /**
     * The Share tab's listing of the company's shared space. A root folder shared by rights, and all in it, is listed
     * only for a user with a right on it, each node with that right as "perm"; what was put there without rights is
     * listed for every member with perm 2.
     */
    JsonObject getShareNodeList(User user, Request r) {
        User shared = user.shared(store);
        Node folder = store.requireFolder(shared, r.get("path", "/"));
        List<Node> kids = new ArrayList<>();
        java.util.Map<String, Integer> perms = new java.util.HashMap<>();
        for (Node kid : store.children(shared, folder)) {
            Node root = store.find(shared, rootFolderOf(kid.path));
            User maker = root == null ? null : shared.makers.get(root.nid);
            int right = maker == null ? 2 : MeMethods.sharedRight(user, maker, root.path);
            if (right >= 0) {
                kids.add(kid);
                perms.put(String.valueOf(kid.nid), right);
            }
        }
        sort(kids, r.get("skey", "name"), "1".equals(r.get("isdesc")));
        // the key changes with the rights as well as with the folder: they change what this user is sent
        JsonObject data = page(shared, kids, r, folder.path + "|" + folder.nid + "_" + folder.childStamp + "|" + user.qid + perms);
        for (JsonElement e : data.getAsJsonArray("node_list")) {
            e.getAsJsonObject().addProperty("perm", perms.get(e.getAsJsonObject().get("nid").getAsString()));
        }
        return data;
    }

    JsonObject getNodeListByCategory(User user, Request r) {
        int category = r.getInt("file_category", 0);
        int documentType = category == 2 ? r.getInt("document_category", 0) : 0;
        List<Node> found = new ArrayList<>();
        for (Node n : user.byPath.values()) {
            if (!n.dir && Store.category(n.path, false) == category
                    && (documentType == 0 || Store.documentType(n.path) == documentType)) {
                found.add(n);
            }
        }
        sort(found, r.get("skey", "name"), "1".equals(r.get("isdesc")));
        return page(user, found, r, "c" + category + "_" + documentType + "_" + store.ids.get());
    }

    private JsonObject page(User user, List<Node> nodes, Request r, String updateKey) {
        int start = Math.max(0, r.getInt("start", 0));
        int count = r.getInt("count", 100);
        if (count <= 0) {
            count = 100;
        }
        JsonArray list = new JsonArray();
        boolean thumbs = !"false".equals(r.get("thumb"));
        for (int i = start; i < nodes.size() && i < start + count; i++) {
            list.add(nodeJson(user, nodes.get(i), thumbs));
        }
        // the key names this answer: the folder's state and the whole query (sort, order, page)
        byte[] key = (updateKey + "|" + r.get("skey", "") + "|" + r.get("isdesc", "") + "|" + start + "|" + count)
                .getBytes(StandardCharsets.UTF_8);
        JsonObject data = new JsonObject();
        data.addProperty("retnum", String.valueOf(list.size()));
        data.addProperty("update_key", Store.sha1Hex(key, 0, key.length));
        data.add("node_list", list);
        return data;
    }

    private static void sort(List<Node> nodes, String key, boolean desc) {
        Comparator<Node> by;
        switch (key) {
            case "fmtime":
            case "mtime":
                by = Comparator.comparingLong(n -> n.mtime);
                break;
            case "fsize":
            case "size":
                by = Comparator.comparingLong(Node::size);
                break;
            default:
                by = Comparator.comparing(n -> n.name().toLowerCase(Locale.ROOT));
        }
        if (desc) {
            by = by.reversed();
        }
        Comparator<Node> foldersFirst = Comparator.comparing(n -> !n.dir);
        nodes.sort(foldersFirst.thenComparing(by));
    }

    JsonArray getAllNodeByPath(User user, Request r) {
        JsonArray out = new JsonArray();
        for (String path : pathList(r.get("path", ""))) {
            Node node = store.require(user, path);
            for (Node n : store.subtree(user, node)) {
                if (!n.dir) {
                    out.add(nodeJson(user, n, false));
                }
            }
        }
        return out;
    }

    JsonObject getNodesBaseInfo(User user, Request r) {
        int category = r.getInt("file_category", 0);
        int start = Math.max(0, r.getInt("start", 0));
        int count = r.getInt("count", 1000);
        List<Node> files = new ArrayList<>();
        for (Node n : user.byPath.values()) {
            if (!n.dir && Store.category(n.path, false) == category) {
                files.add(n);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = start; i < files.size() && i < start + count; i++) {
            Node n = files.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("nid", String.valueOf(n.nid));
            item.addProperty("name", n.name());
            item.addProperty("count_size", n.size());
            item.addProperty("file_hash", n.blob.hash);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("has_next", start + count < files.size() ? 1 : 0);
        data.add("node_list", list);
        return data;
    }

    JsonObject searchList(User user, Request r) {
        String key = r.get("key", r.get("word", r.get("searchkey", ""))).toLowerCase(Locale.ROOT);
        int category = r.getInt("file_category", 0);
        List<Node> found = new ArrayList<>();
        for (Node n : user.byPath.values()) {
            if (n == user.root || !n.name().toLowerCase(Locale.ROOT).contains(key)) {
                continue;
            }
            if (category > 0 && (n.dir || Store.category(n.path, false) != category)) {
                continue;
            }
            found.add(n);
        }
        sort(found, "name", false);
        int start = Math.max(0, r.getInt("start", 0));
        int count = r.getInt("count", 50);
        JsonArray list = new JsonArray();
        for (int i = start; i < found.size() && i < start + count; i++) {
            list.add(foundJson(user, found.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("retnum", String.valueOf(list.size()));
        data.addProperty("total", String.valueOf(found.size()));
        data.addProperty("has_next_page", start + count < found.size());
        data.add("node_list", list);
        return data;
    }

    // ---- changes ----

    JsonObject createDir(User user, Request r) {
        Node node = store.createFolder(user, r.get("fname", ""), false);
        return nodeJson(user, node, false);
    }

    /**
     * Where MFileShare.setPermission puts a root folder: rights given on one of the user's own files make it a shared
     * folder of the space of the enterprise the session works in (the Share tab lists it for every member, the Files tab
     * no longer); a set with no right left (the app's "Cancel sharing" saves an empty one) on a folder of that space
     * takes it back to the files of the user whose folder it was (else of the user who cancels). Rights on a deeper
     * folder change no place.
     */
    void shareByRights(User user, String path, JsonObject rights) {
        String folderPath = Store.folderPath(path);
        if (!"/".equals(Store.parentOf(folderPath))) {
            return;
        }
        User shared = user.shared(store);
        Node own = store.find(user, folderPath);
        Node inShared = store.find(shared, folderPath);
        boolean grants = grantsAny(rights);
        if (grants && own != null && own.dir) {
            store.moveToSpace(user, shared, own);
            shared.makers.put(own.nid, user);
        } else if (!grants && inShared != null && inShared.dir) {
            User maker = shared.makers.get(inShared.nid);
            store.moveToSpace(shared, maker != null ? maker : user, inShared);
            shared.makers.remove(inShared.nid);
        }
    }

    /** A permission set gives some right: a view, upload or manage scope ("0", "1", "2") names someone, or an "_all" flag is set. */
    private static boolean grantsAny(JsonObject rights) {
        for (String all : new String[] {"read_all", "upload_all", "edit_all"}) {
            if (rights.has(all) && rights.get(all).isJsonPrimitive() && rights.get(all).getAsBoolean()) {
                return true;
            }
        }
        for (String scope : new String[] {"0", "1", "2"}) {
            JsonObject list = rights.has(scope) && rights.get(scope).isJsonObject() ? rights.getAsJsonObject(scope) : new JsonObject();
            for (String kind : new String[] {"user", "depart"}) {
                if (list.has(kind) && list.get(kind).isJsonArray() && list.getAsJsonArray(kind).size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    JsonObject rename(User user, Request r) {
        Node node = store.require(user, r.get("src_name", ""));
        String newName = r.get("new_name", "");
        String target;
        if (newName.startsWith("/")) {
            target = newName;
        } else {
            String bare = newName.endsWith("/") ? newName.substring(0, newName.length() - 1) : newName;
            if (bare.isEmpty() || bare.contains("/")) {
                throw new ApiError(3003, "invalid name: " + newName);
            }
            target = Store.parentOf(node.path) + bare;
        }
        store.relocate(user, node, target);
        return new JsonObject();
    }

    JsonObject move(User user, Request r) {
        Node dest = store.requireFolder(user, r.get("new_name", ""));
        List<Node> nodes = new ArrayList<>();
        for (String path : pathList(r.get("src_name", ""))) {
            nodes.add(store.require(user, path));
        }
        for (Node node : nodes) {
            store.relocate(user, node, dest.path + node.name());
        }
        return nodeJson(user, dest, false);
    }

    JsonObject copyByPath(User user, Request r) {
        Node dest = store.requireFolder(user, r.get("dest", ""));
        List<Node> nodes = new ArrayList<>();
        List<User> spaces = new ArrayList<>();
        for (String path : pathList(r.get("path_arr", ""))) {
            User from = spaceOf(user, path);
            nodes.add(store.require(from, path));
            spaces.add(from);
        }
        for (int i = 0; i < nodes.size(); i++) {
            store.copy(spaces.get(i), user, nodes.get(i), dest);
        }
        return new JsonObject();
    }

    JsonObject recycle(User user, Request r) {
        List<Node> nodes = new ArrayList<>();
        for (String path : pathList(r.get("fname", ""))) {
            nodes.add(store.require(user, path));
        }
        for (Node node : nodes) {
            if (user.byNid.containsKey(node.nid)) { // not already taken with a recycled parent
                store.recycle(user, node);
            }
        }
        return new JsonObject();
    }

    // ---- recycle bin ----

    JsonObject getFilesInRecycle(User user, Request r) {
        List<RecycleEntry> entries = new ArrayList<>(user.recycle.values());
        int start = Math.max(0, r.getInt("start", 0));
        int count = r.getInt("count", 100);
        JsonArray list = new JsonArray();
        for (int i = start; i < entries.size() && i < start + count; i++) {
            RecycleEntry e = entries.get(i);
            Node n = e.top;
            long size = 0;
            for (Node s : e.subtree) {
                size += s.size();
            }
            JsonObject item = new JsonObject();
            item.addProperty("nid", String.valueOf(n.nid));
            item.addProperty("pid", String.valueOf(n.pid));
            item.addProperty("qid", user.qid);
            item.addProperty("eid", user.eid);
            item.addProperty("name", n.path);
            item.addProperty("type", n.dir ? "1" : "0");
            item.addProperty("is_share", "0");
            item.addProperty("count_size", String.valueOf(size));
            item.addProperty("status", "0");
            item.addProperty("create_time", String.valueOf(n.ctime));
            item.addProperty("modify_time", String.valueOf(e.recycledAt));
            item.addProperty("attribute", String.valueOf(n.attribute));
            item.addProperty("file_hash", n.blob == null ? "" : n.blob.hash);
            item.addProperty("version", String.valueOf(n.version));
            item.addProperty("favorite", "0");
            item.addProperty("mtime", String.valueOf(e.recycledAt));
            item.addProperty("scid", n.blob == null ? "0" : scid(n.blob));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("ver", String.valueOf(store.ids.get()));
        data.addProperty("retnum", list.size());
        data.add("node_list", list);
        return data;
    }

    JsonElement recover(User user, Request r) {
        for (long nid : nidList(r.get("nids", ""))) {
            store.recover(user, nid);
        }
        return new com.google.gson.JsonPrimitive(true);
    }

    JsonElement deleteFilesInRecycle(User user, Request r) {
        List<Long> nids = nidList(r.get("nids", ""));
        for (long nid : nids) {
            if (!user.recycle.containsKey(nid)) {
                throw new ApiError(3001, "not in the recycle bin: " + nid);
            }
        }
        for (long nid : nids) {
            user.recycle.remove(nid);
        }
        return new com.google.gson.JsonPrimitive(true);
    }

    // ---- media addresses (music player, video player) ----

    /** {key: address on this server that serves the stored bytes of the file named by pathField}. */
    private JsonObject mediaUrl(User user, User space, String pathField, String key, Request r) {
        Node node = store.require(space, r.get(pathField, ""));
        if (node.dir) {
            throw new ApiError(3001, "not a file: " + node.path);
        }
        String kind = space == user ? "m" : "s";
        JsonObject data = new JsonObject();
        data.addProperty(key, "http://" + server.hostPort + "/_file/" + user.qid + "/" + kind + "/" + node.nid
                + "?v=" + node.version + "&k=" + thumbKey(user.qid + "/" + kind, node.nid));
        return data;
    }

    /** GET /_file/<qid>/<m|s>/<nid>?k=...: the stored bytes (a "Range: bytes=a-b" header is honoured). */
    byte[] fileBytes(Request r, String[] range) {
        String[] parts = r.path.split("/");
        if (parts.length < 5) {
            throw new ApiError(1001, "bad file address");
        }
        long nid;
        try {
            nid = Long.parseLong(parts[4]);
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad file address");
        }
        if (!thumbKey(parts[2] + "/" + parts[3], nid).equals(r.get("k"))) {
            throw new ApiError(2006, "invalid file key");
        }
        User user = store.usersByQid.get(parts[2]);
        User space = user == null ? null : "s".equals(parts[3]) ? user.safeBox : user;
        Node node = space == null ? null : space.byNid.get(nid);
        if (node == null || node.dir) {
            throw new ApiError(3001, "file does not exist");
        }
        byte[] data = node.blob.data;
        java.util.List<String> header = r.headers.get("Range");
        if (header != null && !header.isEmpty() && header.get(0).startsWith("bytes=") && data.length > 0) {
            String[] se = header.get(0).substring(6).split("-", 2);
            try {
                long start = se[0].isEmpty() ? Math.max(0, data.length - Long.parseLong(se[1])) : Long.parseLong(se[0]);
                long end = se[0].isEmpty() || se.length < 2 || se[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(se[1]));
                if (start <= end && start < data.length) {
                    range[0] = "bytes " + start + "-" + end + "/" + data.length;
                    return java.util.Arrays.copyOfRange(data, (int) start, (int) end + 1);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return data;
    }

    /** GET /_view/<qid>/<m|s>/<nid>?k=...: a plain page for the document viewer: name, size, text files' text. */
    String viewerPage(Request r) {
        String[] parts = r.path.split("/");
        byte[] data = fileBytes(new Request(r, "/_file/" + parts[2] + "/" + parts[3] + "/" + parts[4]), new String[1]);
        User user = store.usersByQid.get(parts[2]);
        User space = "s".equals(parts[3]) ? user.safeBox : user;
        Node node = space.byNid.get(Long.parseLong(parts[4]));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(node.name())).append("</title></head><body><h3>").append(escape(node.name()))
                .append("</h3><p>").append(data.length).append(" bytes</p>");
        String ext = Store.extension(node.path);
        if (ext.equals("txt") || ext.equals("csv") || ext.equals("md")) {
            page.append("<pre>").append(escape(new String(data, StandardCharsets.UTF_8))).append("</pre>");
        }
        return page.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- thumbnails ----

    JsonObject getThumbByPath(User user, Request r) {
        String size = r.get("size", "240x240");
        JsonObject urls = new JsonObject();
        for (String path : pathList(r.get("paths", ""))) {
            Node node = store.find(user, path);
            if (node != null && !node.dir && Store.category(node.path, false) == Store.IMAGE) {
                urls.addProperty(path, thumbUrl(user, node, size));
            }
        }
        JsonObject data = new JsonObject();
        data.add("urls", urls);
        return data;
    }

    private String thumbUrl(User user, Node node, String size) {
        return "http://" + server.hostPort + "/_thumb/" + user.qid + "/" + node.nid + "?size="
                + URLEncoder.encode(size, StandardCharsets.UTF_8) + "&v=" + node.version
                + "&k=" + thumbKey(user.qid, node.nid);
    }

    private String thumbKey(String qid, long nid) {
        byte[] text = (thumbSecret + "/" + qid + "/" + nid).getBytes(StandardCharsets.UTF_8);
        return Store.sha1Hex(text, 0, text.length).substring(0, 16);
    }

    /** GET /_thumb/<qid>/<nid>?size=WxH&k=...: a JPEG scaled to fit the size, from the stored image. */
    byte[] thumbnail(Request r) {
        String[] parts = r.path.split("/");
        if (parts.length < 4) {
            throw new ApiError(1001, "bad thumbnail address");
        }
        String qid = parts[2];
        long nid;
        try {
            nid = Long.parseLong(parts[3]);
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad thumbnail address");
        }
        if (!thumbKey(qid, nid).equals(r.get("k"))) {
            throw new ApiError(2006, "invalid thumbnail key");
        }
        User user = store.usersByQid.get(qid);
        Node node = user == null ? null : user.byNid.get(nid);
        if (node == null || node.dir) {
            throw new ApiError(3001, "file does not exist");
        }
        int w = 240;
        int h = 240;
        String[] size = r.get("size", "240x240").toLowerCase(Locale.ROOT).split("[x_*]");
        try {
            w = Integer.parseInt(size[0]);
            h = Integer.parseInt(size.length > 1 ? size[1] : size[0]);
        } catch (RuntimeException ignored) {
        }
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(node.blob.data));
            if (image == null) {
                throw new ApiError(3007, "not an image");
            }
            double scale = Math.min(1.0, Math.min(w / (double) image.getWidth(), h / (double) image.getHeight()));
            int tw = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int th = Math.max(1, (int) Math.round(image.getHeight() * scale));
            BufferedImage thumb = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = thumb.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, tw, th, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new ApiError(3007, "cannot read the image: " + e.getMessage());
        }
    }

    // ---- image timeline (images by their modify date) ----

    private static java.time.LocalDate day(Node n) {
        return java.time.Instant.ofEpochSecond(n.mtime).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    private List<Node> images(User user) {
        List<Node> out = new ArrayList<>();
        for (Node n : user.byPath.values()) {
            if (!n.dir && Store.category(n.path, false) == Store.IMAGE) {
                out.add(n);
            }
        }
        out.sort(Comparator.comparingLong((Node n) -> n.mtime).reversed().thenComparing(n -> n.path));
        return out;
    }

    JsonArray getTimelineList(User user, Request r) {
        java.util.TreeMap<Integer, java.util.TreeSet<Integer>> years = new java.util.TreeMap<>(Comparator.reverseOrder());
        for (Node n : images(user)) {
            java.time.LocalDate d = day(n);
            years.computeIfAbsent(d.getYear(), y -> new java.util.TreeSet<>(Comparator.reverseOrder())).add(d.getMonthValue());
        }
        JsonArray data = new JsonArray();
        for (java.util.Map.Entry<Integer, java.util.TreeSet<Integer>> e : years.entrySet()) {
            JsonObject year = new JsonObject();
            year.addProperty("year", String.valueOf(e.getKey()));
            JsonArray months = new JsonArray();
            for (int m : e.getValue()) {
                months.add(String.valueOf(m));
            }
            year.add("months", months);
            data.add(year);
        }
        return data;
    }

    JsonArray getTimelineByYear(User user, Request r) {
        int year = r.getInt("year", -1);
        java.util.LinkedHashMap<java.time.LocalDate, Integer> days = new java.util.LinkedHashMap<>();
        for (Node n : images(user)) {
            java.time.LocalDate d = day(n);
            if (d.getYear() == year) {
                days.merge(d, 1, Integer::sum);
            }
        }
        JsonArray data = new JsonArray();
        for (java.util.Map.Entry<java.time.LocalDate, Integer> e : days.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("year", String.valueOf(e.getKey().getYear()));
            o.addProperty("month", String.valueOf(e.getKey().getMonthValue()));
            o.addProperty("day", String.valueOf(e.getKey().getDayOfMonth()));
            o.addProperty("count", e.getValue());
            data.add(o);
        }
        return data;
    }

    JsonObject getTimelineByDate(User user, Request r) {
        List<Node> found = new ArrayList<>();
        for (Node n : images(user)) {
            java.time.LocalDate d = day(n);
            if (d.getYear() == r.getInt("year", -1) && d.getMonthValue() == r.getInt("month", -1)
                    && d.getDayOfMonth() == r.getInt("day", -1)) {
                found.add(n);
            }
        }
        int start = (int) Math.max(0, r.getLong("start", 0));
        int limit = r.getInt("limit", 100);
        JsonArray list = new JsonArray();
        for (int i = start; i < found.size() && i < start + limit; i++) {
            list.add(nodeJson(user, found.get(i), !"0".equals(r.get("thumb"))));
        }
        StringBuilder key = new StringBuilder();
        for (Node n : found) {
            key.append(n.nid).append(':').append(n.version).append(';');
        }
        byte[] keyText = key.toString().getBytes(StandardCharsets.UTF_8);
        JsonObject data = new JsonObject();
        data.addProperty("get_num", list.size());
        data.addProperty("retnum", list.size());
        data.addProperty("has_next_page", start + limit < found.size());
        data.add("node_list", list);
        data.addProperty("update_key", Store.sha1Hex(keyText, 0, keyText.length));
        return data;
    }

    /** Wps.newFile: an empty file at fname (the new online document). */
    JsonObject newFile(User user, Request r) {
        String fname = Store.normalize(r.get("fname", ""));
        if (store.taken(user, fname)) {
            throw new ApiError(3005, "a node of that name already exists: " + fname);
        }
        return nodeJson(user, store.putFile(user, fname, store.blobOf(new byte[0]), 0, 0, false), false);
    }

    // ---- upload ----

    /**
     * The block host handed out: this server's loopback address without the port (ServerHost has
     * no port; the app's HostHeader routes to it and the setting cloudisk.api.server adds the port).
     */
    private JsonObject hosts(JsonObject data) {
        data.addProperty("http", "127.0.0.1");
        data.addProperty("addr_1", "127.0.0.1");
        data.addProperty("is_https", 0);
        data.addProperty("t", ZERO_B64);
        data.addProperty("d", ZERO_B64);
        return data;
    }

    JsonObject getAddr(User user, Request r) {
        String fname = Store.normalize(r.get("fname", ""));
        long fsize = r.getLong("fsize", -1);
        String fhash = r.get("fhash", "");
        if (fsize < 0 || fname.endsWith("/")) {
            throw new ApiError(1001, "missing fname or fsize");
        }
        boolean makeParents = "1".equals(r.get("is_createdir"));
        if (!makeParents && store.find(user, Store.parentOf(fname)) == null) {
            throw new ApiError(3001, "parent folder does not exist: " + Store.parentOf(fname));
        }
        UploadMethods.checkSpace(store, user, fsize);
        JsonObject data = hosts(new JsonObject());
        data.addProperty("same_node", 0);
        Blob known = store.blobsByHash.get(fhash);
        if (known != null && known.data.length == fsize) {
            Node node = store.putFile(user, fname, known, r.getLong("fctime", 0), r.getLong("fmtime", 0), makeParents);
            data.addProperty("autoCommit", 1);
            data.addProperty("tk", "");
            data.addProperty("ver", String.valueOf(node.version));
            data.add("node_info", nodeJson(user, node, false));
            return data;
        }
        Upload upload = new Upload();
        upload.id = String.valueOf(store.ids.incrementAndGet());
        upload.user = user;
        upload.fname = fname;
        upload.fsize = fsize;
        upload.fhash = fhash;
        upload.fctime = r.getLong("fctime", 0);
        upload.fmtime = r.getLong("fmtime", 0);
        store.uploadsByToken.put("a" + upload.id, upload);
        data.addProperty("autoCommit", 0);
        data.addProperty("tk", "a" + upload.id);
        data.addProperty("ver", "1");
        return data;
    }

    private Upload upload(User user, String token) {
        Upload upload = token == null ? null : store.uploadsByToken.get(token);
        if (upload == null) {
            throw new ApiError(1001, "unknown upload token");
        }
        if (upload.user != user && upload.user != user.safeBox && upload.user != store.sharedSpaces.get(user.eid)) {
            throw new ApiError(10122, "upload belongs to another user");
        }
        return upload;
    }

    JsonObject uploadRequest(User user, Request r) {
        Upload upload = upload(user, r.get("tk"));
        upload.expected.clear();
        upload.received.clear();
        JsonArray blocks = null;
        if (r.payload != null && r.payload.length > 0) {
            try {
                JsonObject body = new JsonParser().parse(new String(r.payload, StandardCharsets.UTF_8)).getAsJsonObject();
                if (body.has("request")) {
                    body = body.getAsJsonObject("request");
                }
                if (body.has("block_info")) {
                    blocks = body.getAsJsonArray("block_info");
                }
            } catch (RuntimeException notTheBlockList) {
                // no block list: the blocks are cut from fsize below and checked by their own hashes
            }
        }
        if (blocks != null) {
            for (JsonElement e : blocks) {
                JsonObject o = e.getAsJsonObject();
                Block b = new Block();
                b.index = o.get("bidx").getAsInt();
                b.offset = o.get("boffset").getAsLong();
                b.size = o.get("bsize").getAsInt();
                b.hash = o.has("bhash") && !o.get("bhash").isJsonNull() ? o.get("bhash").getAsString() : null;
                upload.expected.put(b.index, b);
            }
        } else {
            int index = 1;
            for (long offset = 0; offset < upload.fsize; offset += Store.BLOCK_SIZE) {
                Block b = new Block();
                b.index = index++;
                b.offset = offset;
                b.size = (int) Math.min(Store.BLOCK_SIZE, upload.fsize - offset);
                upload.expected.put(b.index, b);
            }
        }
        long covered = 0;
        for (Block b : upload.expected.values()) {
            if (b.offset != covered || b.size <= 0 || b.size > Store.BLOCK_SIZE) {
                throw new ApiError(1001, "blocks do not cover the file in order");
            }
            covered += b.size;
        }
        if (covered != upload.fsize) {
            throw new ApiError(1001, "blocks cover " + covered + " bytes, fsize is " + upload.fsize);
        }
        store.uploadsByToken.put("t" + upload.id, upload);
        JsonArray info = new JsonArray();
        for (Block b : upload.expected.values()) {
            byte[] have = b.hash == null ? null : store.blocksByHash.get(b.hash);
            boolean found = have != null && have.length == b.size;
            if (found) {
                upload.received.put(b.index, have);
            }
            JsonObject o = new JsonObject();
            o.addProperty("bidx", b.index);
            o.addProperty("boffset", b.offset);
            o.addProperty("bsize", b.size);
            if (b.hash != null) {
                o.addProperty("bhash", b.hash);
            }
            o.addProperty("found", found ? 1 : 0);
            info.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("tid", "t" + upload.id);
        data.addProperty("btotal", upload.expected.size());
        data.add("block_info", info);
        return data;
    }

    JsonObject uploadBlock(User user, Request r) {
        Upload upload = upload(user, r.get("tid"));
        int index = r.getInt("bidx", -1);
        Block expected = upload.expected.get(index);
        if (expected == null) {
            throw new ApiError(1001, "unknown block index " + index);
        }
        byte[] data = decode(r.payload, r.get("encrypt", "0"));
        int bsize = r.getInt("bsize", data.length);
        String hash = Store.sha1Hex(data, 0, data.length);
        if (data.length != bsize || data.length != expected.size) {
            throw new ApiError(1001, "block " + index + " has " + data.length + " bytes, expected " + expected.size);
        }
        String bhash = r.get("bhash", hash);
        if (!hash.equalsIgnoreCase(bhash) || (expected.hash != null && !hash.equalsIgnoreCase(expected.hash))) {
            throw new ApiError(1001, "block " + index + " hash mismatch");
        }
        if (r.getLong("boffset", expected.offset) != expected.offset) {
            throw new ApiError(1001, "block " + index + " offset mismatch");
        }
        upload.received.put(index, data);
        store.blocksByHash.put(hash, data);
        JsonObject out = new JsonObject();
        out.addProperty("bidx", index);
        out.addProperty("bhash", hash);
        return out;
    }

    JsonObject uploadCommit(User user, Request r) {
        Upload upload = upload(user, r.get("tid"));
        if (upload.expected.isEmpty() && upload.fsize > 0) {
            throw new ApiError(1001, "no blocks were requested");
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (Block b : upload.expected.values()) {
            byte[] data = upload.received.get(b.index);
            if (data == null) {
                throw new ApiError(1001, "block " + b.index + " was not uploaded");
            }
            all.write(data, 0, data.length);
        }
        return commit(upload, all.toByteArray());
    }

    JsonObject uploadFile(User user, Request r) {
        Upload upload = upload(user, r.get("tk"));
        byte[] data = decode(r.payload, r.get("encrypt", "0"));
        if (data.length != upload.fsize) {
            throw new ApiError(1001, "file has " + data.length + " bytes, fsize is " + upload.fsize);
        }
        return commit(upload, data);
    }

    private JsonObject commit(Upload upload, byte[] data) {
        Blob blob = store.blobOf(data);
        if (upload.fhash != null && !upload.fhash.isEmpty() && !upload.fhash.equalsIgnoreCase(blob.hash)) {
            throw new ApiError(1001, "file hash mismatch");
        }
        upload.committed = blob;
        store.uploadsByToken.put("c" + upload.id, upload);
        JsonObject out = new JsonObject();
        out.addProperty("tk", "c" + upload.id);
        out.addProperty("etk", "");
        out.addProperty("ver", "1");
        out.addProperty("autoCommit", 0);
        return out;
    }

    JsonObject addFile(User user, Request r) {
        String token = r.get("tk");
        Upload upload = upload(user, token);
        if (upload.committed == null || !("c" + upload.id).equals(token)) {
            throw new ApiError(1001, "upload is not committed");
        }
        boolean makeParents = "1".equals(r.get("is_createdir"));
        if (upload.user != user && upload.user != store.sharedSpaces.get(user.eid)) {
            throw new ApiError(1001, "upload was made for the other space (MSync/SSync)");
        }
        User space = upload.user; // the session's own space, or the company's shared space that holds the folder
        if (upload.added != null) {
            // the same commit token again (a client that did not get or kept no answer asks again): the node it added
            return nodeJson(space, upload.added, false);
        }
        Node node = store.putFile(space, upload.fname, upload.committed, upload.fctime, upload.fmtime, makeParents);
        upload.added = node;
        store.uploadsByToken.remove("a" + upload.id);
        store.uploadsByToken.remove("t" + upload.id);
        return nodeJson(space, node, false);
    }

    /** encrypt "0": plain bytes; "1": zlib-deflated (see server.md section 6). */
    private static byte[] decode(byte[] payload, String encrypt) {
        if (payload == null) {
            throw new ApiError(1001, "missing file part");
        }
        if (!"1".equals(encrypt)) {
            return payload;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(payload);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new ApiError(1001, "truncated compressed block");
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new ApiError(1001, "bad compressed block: " + e.getMessage());
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    // ---- download ----

    JsonObject getDownloadInfo(User user, Request r) {
        String nids = r.get("nids", r.get("nid", ""));
        JsonObject files = new JsonObject();
        for (long nid : nidList(nids)) {
            Node node = user.byNid.get(nid);
            if (node == null || node.dir) {
                throw new ApiError(3001, "file does not exist: " + nid);
            }
            JsonObject info = hosts(new JsonObject());
            info.remove("t");
            info.remove("d");
            info.addProperty("nid", String.valueOf(node.nid));
            info.addProperty("fpath", node.path);
            info.addProperty("ver", String.valueOf(node.version));
            info.addProperty("ctime", String.valueOf(node.ctime));
            info.addProperty("mtime", String.valueOf(node.mtime));
            info.addProperty("fsize", node.size());
            info.addProperty("fhash", node.blob.hash);
            info.addProperty("dt", node.blob.id);
            info.addProperty("scid", scid(node.blob));
            files.add(String.valueOf(node.nid), info);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", files.size());
        data.addProperty("u", "");
        data.addProperty("k", "");
        data.addProperty("t", ZERO_B64);
        data.addProperty("d", ZERO_B64);
        data.addProperty("is_https", 0);
        data.add("file_info", files);
        return data;
    }

    /** The stored content named by dt (or by nid), if a live file of this user holds it. */
    private Blob ownedBlob(User user, String dt, String nid) {
        if (nid != null && !nid.isEmpty()) {
            try {
                Node node = user.byNid.get(Long.parseLong(nid.trim()));
                if (node != null && !node.dir && (dt == null || dt.isEmpty() || node.blob.id.equals(dt))) {
                    return node.blob;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        Blob blob = dt == null ? null : store.blobsById.get(dt);
        if (blob != null) {
            for (User space : new User[]{user, user.safeBox}) {
                for (Node n : space == null ? new ArrayList<Node>() : space.byPath.values()) {
                    if (n.blob == blob) {
                        return blob;
                    }
                }
            }
        }
        throw new ApiError(3007, "file content does not exist");
    }

    JsonObject getMetaInfo(User user, Request r) {
        Blob blob = ownedBlob(user, r.get("dt"), r.get("nid"));
        String fhash = r.get("fhash");
        if (fhash != null && !fhash.isEmpty() && !fhash.equalsIgnoreCase(blob.hash)) {
            throw new ApiError(3007, "file changed: hash mismatch");
        }
        JsonArray blocks = new JsonArray();
        for (Block b : blob.blocks) {
            JsonObject o = new JsonObject();
            o.addProperty("bidx", b.index);
            o.addProperty("bsize", b.size);
            o.addProperty("boffset", b.offset);
            o.addProperty("bhash", b.hash);
            o.addProperty("dt", blob.id);
            blocks.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("btotal", blob.blocks.size());
        data.addProperty("fsize", blob.data.length);
        data.add("block_info", blocks);
        return data;
    }

    byte[] downloadBlock(User user, Request r) {
        Blob blob = ownedBlob(user, r.get("dt"), null);
        String bhash = r.get("bhash", "");
        for (Block b : blob.blocks) {
            if (b.hash.equalsIgnoreCase(bhash)) {
                if (r.getLong("bsize", b.size) != b.size) {
                    throw new ApiError(1001, "block size mismatch");
                }
                byte[] data = new byte[b.size];
                System.arraycopy(blob.data, (int) b.offset, data, 0, b.size);
                return "1".equals(r.get("encrypt")) ? deflate(data) : data;
            }
        }
        throw new ApiError(3007, "block does not exist");
    }

    // ---- document preview: the stand-in converts nothing, a PDF is its own preview ----

    private static boolean isPdf(Blob blob) {
        byte[] d = blob.data;
        return d.length >= 4 && d[0] == '%' && d[1] == 'P' && d[2] == 'D' && d[3] == 'F';
    }

    JsonElement documentConvert(User user, Request r) {
        Blob blob = store.blobsByHash.get(r.get("fhash", ""));
        if (blob == null) {
            blob = ownedBlob(user, r.get("dt"), null);
        }
        ownedBlob(user, blob.id, null);
        if (!isPdf(blob)) {
            throw new ApiError(10135, "the stand-in server converts no documents; only PDF files have a preview");
        }
        return new com.google.gson.JsonPrimitive(true);
    }

    JsonObject previewMetaInfo(User user, Request r) {
        JsonObject data = getMetaInfo(user, r);
        Blob blob = ownedBlob(user, r.get("dt"), r.get("nid"));
        if (!isPdf(blob)) {
            throw new ApiError(10135, "no preview of this file");
        }
        data.addProperty("pdf_fhash", blob.hash);
        return data;
    }

    // ---- task report ----

    /** Integral.report(type, dev_name): kept per user (Store.User.reports), answered with {}. */
    JsonObject integralReport(User user, Request r) {
        user.reports.add(r.get("type", "") + "/" + r.get("dev_name", ""));
        return new JsonObject();
    }

    // ---- contacts backup: each upload is kept whole as one version (v_txl) ----

    private JsonObject contactJson(User user, Store.ContactBackup b) {
        JsonObject o = new JsonObject();
        o.addProperty("qid", user.qid);
        o.addProperty("eid", user.eid);
        o.addProperty("v_txl", b.version);
        o.addProperty("create_time", b.createTime);
        o.addProperty("dev_name", b.deviceName);
        o.addProperty("count", b.count);
        return o;
    }

    JsonObject contactUpload(User user, Request r) {
        if (r.payload == null) {
            throw new ApiError(1001, "missing file part");
        }
        Store.ContactBackup b = new Store.ContactBackup();
        b.version = String.valueOf(store.ids.incrementAndGet());
        b.createTime = Store.now();
        b.deviceName = r.get("dev_name", r.get("devname", ""));
        b.data = r.payload;
        String text = new String(openContacts(r.payload), StandardCharsets.UTF_8);
        for (int i = text.indexOf("BEGIN:VCARD"); i >= 0; i = text.indexOf("BEGIN:VCARD", i + 1)) {
            b.count++;
        }
        user.contacts.add(0, b);
        return contactJson(user, b);
    }

    /**
     * The vCards of an upload, opened as the app's restore opens it (BackupHistoryAdapter.downloadAndRestore): DES with
     * the app's seal key, a 32-character MD5 hex of the rest, the gzipped vCards. Nothing when it does not open so.
     */
    static byte[] openContacts(byte[] sealed) {
        try {
            File in = File.createTempFile("contacts", ".dat");
            File out = File.createTempFile("contacts", ".gz");
            try {
                Files.write(in.toPath(), sealed);
                SecurityUtil.desDecryptFile(in.getPath(), out.getPath(), ContactBackupActivity.SEAL_KEY);
                byte[] opened = Files.readAllBytes(out.toPath());
                byte[] gzip = java.util.Arrays.copyOfRange(opened, Math.min(32, opened.length), opened.length);
                if (!new String(opened, 0, opened.length - gzip.length, StandardCharsets.US_ASCII).equals(MeMethods.md5(gzip))) {
                    return new byte[0];
                }
                return new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes();
            } finally {
                in.delete();
                out.delete();
            }
        } catch (IOException | java.security.GeneralSecurityException e) {
            return new byte[0];
        }
    }

    JsonArray contactList(User user) {
        JsonArray out = new JsonArray();
        for (Store.ContactBackup b : user.contacts) {
            out.add(contactJson(user, b));
        }
        return out;
    }

    /** The restore body: a 2-byte status (0 = ok, low byte first as the app reads it), then the stored file. */
    static byte[] contactRestore(Store.ContactBackup b) {
        byte[] out = new byte[b.data.length + 2];
        System.arraycopy(b.data, 0, out, 2, b.data.length);
        return out;
    }

    /** v_txl may name several versions joined with "|" (the app's multi-select delete). */
    void contactDelete(User user, Request r) {
        for (String version : r.get("v_txl", "").split("\\|")) {
            Request one = new Request(r, r.path);
            one.params.put("v_txl", version);
            contactBackup(user, one, true);
        }
    }

    Store.ContactBackup contactBackup(User user, Request r, boolean delete) {
        String version = r.get("v_txl", "");
        for (java.util.Iterator<Store.ContactBackup> it = user.contacts.iterator(); it.hasNext(); ) {
            Store.ContactBackup b = it.next();
            if (b.version.equals(version)) {
                if (delete) {
                    it.remove();
                }
                return b;
            }
        }
        throw new ApiError(3001, "no contacts backup " + version);
    }

    // ---- JSON helpers ----

    private static String scid(Blob blob) {
        return blob.id.substring(2);
    }

    /** A search hit: the node, its mtime a date and time, as the search rows show the answer's text. */
    JsonObject foundJson(User user, Node n) {
        JsonObject o = nodeJson(user, n, true);
        o.addProperty("mtime", MeMethods.shownDate(n.mtime));
        return o;
    }

    JsonObject nodeJson(User user, Node n, boolean thumb) {
        JsonObject o = new JsonObject();
        o.addProperty("nid", String.valueOf(n.nid));
        o.addProperty("pid", String.valueOf(n.pid));
        o.addProperty("name", n.path);
        o.addProperty("type", n.dir ? 1 : 0);
        long size = n.size();
        o.addProperty("count_size", size);
        o.addProperty("create_time", n.ctime);
        o.addProperty("modify_time", n.mtime);
        o.addProperty("mtime", String.valueOf(n.mtime));
        o.addProperty("attribute", n.attribute);
        o.addProperty("version", n.version);
        o.addProperty("ver", n.version);
        o.addProperty("status", 0);
        o.addProperty("perm", 2);
        o.addProperty("favorite", 0);
        o.addProperty("is_share", user.isSharedSpace ? 1 : 0);
        o.addProperty("is_sfile", 0);
        o.addProperty("file_category", Store.category(n.path, n.dir));
        o.addProperty("qid", user.qid);
        o.addProperty("owner_qid", user.qid);
        o.addProperty("eid", user.eid);
        o.addProperty("nv", n.version);
        if (!n.dir) {
            o.addProperty("file_hash", n.blob.hash);
            o.addProperty("scid", Long.parseLong(scid(n.blob)));
            if (thumb && Store.category(n.path, false) == Store.IMAGE) {
                o.addProperty("thumb", thumbUrl(user, n, "240x240"));
            }
        }
        return o;
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    /** A JSON array of {path}/{owner_qid,path} objects or strings, or "a|b" text. */
    static List<String> pathList(String text) {
        List<String> out = new ArrayList<>();
        String t = text == null ? "" : text.trim();
        if (t.startsWith("[")) {
            for (JsonElement e : new JsonParser().parse(t).getAsJsonArray()) {
                if (e.isJsonObject()) {
                    JsonObject o = e.getAsJsonObject();
                    JsonElement p = o.has("path") ? o.get("path") : o.get("name");
                    if (p != null && !p.isJsonNull()) {
                        out.add(p.getAsString());
                    }
                } else if (!e.isJsonNull()) {
                    out.add(e.getAsString());
                }
            }
        } else {
            for (String p : t.split("\\|")) {
                if (!p.trim().isEmpty()) {
                    out.add(p.trim());
                }
            }
        }
        if (out.isEmpty()) {
            throw new ApiError(1001, "missing path");
        }
        return out;
    }

    static List<Long> nidList(String text) {
        List<Long> out = new ArrayList<>();
        String t = text == null ? "" : text.trim();
        if (t.startsWith("[")) {
            for (JsonElement e : new JsonParser().parse(t).getAsJsonArray()) {
                out.add(e.getAsLong());
            }
        } else {
            for (String p : t.split("[|,]")) {
                if (!p.trim().isEmpty()) {
                    try {
                        out.add(Long.parseLong(p.trim()));
                    } catch (NumberFormatException e) {
                        throw new ApiError(3001, "no node " + p.trim());
                    }
                }
            }
        }
        if (out.isEmpty()) {
            throw new ApiError(1001, "missing nids");
        }
        return out;
    }
}
