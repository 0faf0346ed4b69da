// Stand-in for the cloud-disk API server: the kept state (users, folder trees, nodes, stored bytes, recycle bin, upload tasks).
package cloudserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/** All state of one server instance. Callers hold the Store's monitor while they use it. */
final class Store {
    static final int BLOCK_SIZE = 512 * 1024;

    /** An error answered as {"errno":code,"errmsg":message}. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Block {
        int index; // 1-based
        long offset;
        int size;
        String hash;
    }

    /** Stored file content, addressed by its file hash. */
    static final class Blob {
        String id; // handed out as "dt"
        String hash;
        byte[] data;
        final List<Block> blocks = new ArrayList<>();
    }

    static final class Node {
        long nid;
        long pid;
        String path; // folders end with "/"
        boolean dir;
        long ctime;
        long mtime;
        long version = 1;
        long attribute;
        Blob blob;
        long childStamp; // folders: bumped whenever the children change, gives update_key

        String name() {
            String p = dir ? path.substring(0, path.length() - 1) : path;
            return p.substring(p.lastIndexOf('/') + 1);
        }

        long size() {
            return blob == null ? 0 : blob.data.length;
        }
    }

    static final class ContactBackup {
        String version; // v_txl
        long createTime;
        String deviceName;
        int count;
        byte[] data;
    }

    static final class RecycleEntry {
        Node top;
        final List<Node> subtree = new ArrayList<>(); // top included
        long recycledAt;
    }

    static final class User {
        String qid;
        String eid;
        String name;
        String token;
        long totalSize = 10L * 1024 * 1024 * 1024;
        final TreeMap<String, Node> byPath = new TreeMap<>();
        final Map<Long, Node> byNid = new HashMap<>();
        final LinkedHashMap<Long, RecycleEntry> recycle = new LinkedHashMap<>();
        Node root;
        User safeBox; // the safe-box space (SSync.* / SFile.*): its own tree, same session
        boolean isSharedSpace;
        final Map<Long, User> makers = new HashMap<>(); // a shared space: root folders rights moved in -> whose they were
        final List<String> reports = new ArrayList<>(); // Integral.report "type/dev_name"
        final List<ContactBackup> contacts = new ArrayList<>(); // Contact.upload, newest first

        /** The shared space (MFileShare.*) of the enterprise the session works in: one per eid. */
        User shared(Store store) {
            User sharedSpace = store.sharedSpaces.get(eid);
            if (sharedSpace == null) {
                sharedSpace = store.newSpace(qid, eid, name, token);
                sharedSpace.isSharedSpace = true;
                store.sharedSpaces.put(eid, sharedSpace);
            }
            return sharedSpace;
        }

        User safe(Store store) {
            if (safeBox == null) {
                safeBox = store.newSpace(qid, eid, name, token);
            }
            return safeBox;
        }
    }

    /** An upload between getAddr and addFile. */
    static final class Upload {
        String id;
        User user;
        String fname;
        long fsize;
        String fhash;
        long fctime;
        long fmtime;
        final TreeMap<Integer, Block> expected = new TreeMap<>();
        final Map<Integer, byte[]> received = new HashMap<>();
        Blob committed;
        Node added; // set by addFile; the commit token then stays and names this node
    }

    final AtomicLong ids = new AtomicLong(1000);
    final Map<String, User> usersByQid = new HashMap<>();
    final Map<String, User> usersByToken = new HashMap<>();
    final Map<String, User> sharedSpaces = new HashMap<>();
    final Map<String, Blob> blobsByHash = new HashMap<>();
    final Map<String, Blob> blobsById = new HashMap<>();
    final Map<String, byte[]> blocksByHash = new HashMap<>();
    final Map<String, Upload> uploadsByToken = new HashMap<>(); // address token, tid and commit token

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    boolean sampleFiles;

    User addUser(String qid, String eid, String name) {
        User user = newSpace(qid, eid, name, "tk" + Long.toHexString(Double.doubleToLongBits(Math.random())) + ids.incrementAndGet());
        usersByQid.put(qid, user);
        usersByToken.put(user.token, user);
        if (sampleFiles) {
            createFolder(user, "/Documents/", false);
            createFolder(user, "/Photos/", false);
            createFolder(user, "/Music/", false);
            putFile(user, "/Documents/readme.txt", blobOf(("Files of " + name + " kept by the stand-in server.\n")
                    .getBytes(StandardCharsets.UTF_8)), 0, 0, false);
            putFile(user, "/Photos/sample.png", blobOf(samplePicture()), 0, 0, false);
        }
        return user;
    }

    /** A 320x240 PNG with a plain gradient, made here (no art file). */
    private static byte[] samplePicture() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                image.setRGB(x, y, (x * 255 / 320) << 16 | (y * 255 / 240) << 8 | 0x80);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    User newSpace(String qid, String eid, String name, String token) {
        User user = new User();
        user.qid = qid;
        user.eid = eid;
        user.name = name;
        user.token = token;
        Node root = new Node();
        root.nid = 0;
        root.pid = -1;
        root.path = "/";
        root.dir = true;
        root.ctime = root.mtime = now();
        user.root = root;
        user.byPath.put("/", root);
        user.byNid.put(0L, root);
        return user;
    }

    // ---- paths ----

    static String folderPath(String path) {
        String p = normalize(path);
        return p.endsWith("/") ? p : p + "/";
    }

    static String normalize(String path) {
        if (path == null || path.trim().isEmpty()) {
            throw new ApiError(1001, "missing path");
        }
        String p = path.trim().replace('\\', '/');
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        while (p.contains("//")) {
            p = p.replace("//", "/");
        }
        for (String part : p.split("/")) {
            if (part.equals("..") || part.equals(".")) {
                throw new ApiError(3003, "invalid name");
            }
        }
        return p;
    }

    static String parentOf(String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(0, p.lastIndexOf('/') + 1);
    }

    /** The live node at this path, with or without the trailing "/" of folders. */
    Node find(User user, String path) {
        String p = normalize(path);
        Node node = user.byPath.get(p);
        if (node == null && !p.endsWith("/")) {
            node = user.byPath.get(p + "/");
        }
        if (node == null && p.endsWith("/") && p.length() > 1) {
            Node file = user.byPath.get(p.substring(0, p.length() - 1));
            if (file != null && !file.dir) {
                node = file;
            }
        }
        return node;
    }

    Node require(User user, String path) {
        Node node = find(user, path);
        if (node == null) {
            throw new ApiError(3001, "file or folder does not exist: " + path);
        }
        return node;
    }

    Node requireFolder(User user, String path) {
        Node node = require(user, path);
        if (!node.dir) {
            throw new ApiError(3001, "not a folder: " + path);
        }
        return node;
    }

    /** True when a live node named like path (file or folder form) exists. */
    boolean taken(User user, String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return user.byPath.containsKey(p) || user.byPath.containsKey(p + "/");
    }

    List<Node> children(User user, Node folder) {
        List<Node> out = new ArrayList<>();
        for (Node node : user.byPath.tailMap(folder.path, false).values()) {
            if (!node.path.startsWith(folder.path)) {
                break;
            }
            if (node.pid == folder.nid) {
                out.add(node);
            }
        }
        return out;
    }

    /** The node and everything under it (folders: by path prefix). */
    List<Node> subtree(User user, Node node) {
        List<Node> out = new ArrayList<>();
        out.add(node);
        if (node.dir) {
            for (Node n : user.byPath.tailMap(node.path, false).values()) {
                if (!n.path.startsWith(node.path)) {
                    break;
                }
                out.add(n);
            }
        }
        return out;
    }

    void touch(User user, long folderNid) {
        Node folder = user.byNid.get(folderNid);
        if (folder != null) {
            folder.childStamp = ids.incrementAndGet();
            folder.mtime = now();
        }
    }

    Node createFolder(User user, String path, boolean makeParents) {
        String p = folderPath(path);
        if (p.equals("/")) {
            throw new ApiError(3005, "a node of that name already exists");
        }
        if (taken(user, p)) {
            throw new ApiError(3005, "a node of that name already exists: " + p);
        }
        Node parent = find(user, parentOf(p));
        if (parent == null && makeParents) {
            parent = createFolder(user, parentOf(p), true);
        }
        if (parent == null || !parent.dir) {
            throw new ApiError(3001, "parent folder does not exist: " + parentOf(p));
        }
        Node node = new Node();
        node.nid = ids.incrementAndGet();
        node.pid = parent.nid;
        node.path = p;
        node.dir = true;
        node.ctime = node.mtime = now();
        node.childStamp = node.nid;
        add(user, node);
        return node;
    }

    Node ensureFolder(User user, String path) {
        Node node = find(user, folderPath(path));
        return node != null && node.dir ? node : createFolder(user, path, true);
    }

    void add(User user, Node node) {
        user.byPath.put(node.path, node);
        user.byNid.put(node.nid, node);
        touch(user, node.pid);
    }

    void remove(User user, Node node) {
        user.byPath.remove(node.path);
        user.byNid.remove(node.nid);
        touch(user, node.pid);
    }

    /** Puts content at a file path: a new node, or a new version of the existing file. */
    Node putFile(User user, String path, Blob blob, long ctime, long mtime, boolean makeParents) {
        String p = normalize(path);
        if (p.endsWith("/")) {
            throw new ApiError(3003, "invalid file name: " + p);
        }
        Node existing = user.byPath.get(p);
        if (existing != null) {
            existing.blob = blob;
            existing.version++;
            existing.mtime = mtime > 0 ? mtime : now();
            touch(user, existing.pid);
            return existing;
        }
        if (user.byPath.containsKey(p + "/")) {
            throw new ApiError(3005, "a folder of that name already exists: " + p);
        }
        Node parent = find(user, parentOf(p));
        if (parent == null && makeParents) {
            parent = createFolder(user, parentOf(p), true);
        }
        if (parent == null || !parent.dir) {
            throw new ApiError(3001, "parent folder does not exist: " + parentOf(p));
        }
        Node node = new Node();
        node.nid = ids.incrementAndGet();
        node.pid = parent.nid;
        node.path = p;
        node.blob = blob;
        node.ctime = ctime > 0 ? ctime : now();
        node.mtime = mtime > 0 ? mtime : now();
        add(user, node);
        return node;
    }

    /** Moves node (and its subtree) to newPath; folders keep the trailing "/". */
    void relocate(User user, Node node, String newPath) {
        String target = node.dir ? folderPath(newPath) : normalize(newPath);
        if (target.equals(node.path)) {
            return;
        }
        if (taken(user, target)) {
            throw new ApiError(3005, "a node of that name already exists: " + target);
        }
        if (node.dir && target.startsWith(node.path)) {
            throw new ApiError(1001, "cannot move a folder into itself");
        }
        Node parent = find(user, parentOf(target));
        if (parent == null || !parent.dir) {
            throw new ApiError(3001, "parent folder does not exist: " + parentOf(target));
        }
        List<Node> moving = subtree(user, node);
        String oldPrefix = node.path;
        for (Node n : moving) {
            user.byPath.remove(n.path);
        }
        touch(user, node.pid);
        for (Node n : moving) {
            n.path = target + n.path.substring(oldPrefix.length());
            user.byPath.put(n.path, n);
        }
        node.pid = parent.nid;
        node.mtime = now();
        touch(user, parent.nid);
    }

    /** Copies node (and its subtree) into destFolder; content is shared, nodes are new. */
    void copy(User user, Node node, Node destFolder) {
        copy(user, user, node, destFolder);
    }

    /** Copies node (and its subtree) of the space from into destFolder of the space user. */
    void copy(User from, User user, Node node, Node destFolder) {
        String target = destFolder.path + node.name() + (node.dir ? "/" : "");
        if (taken(user, target)) {
            throw new ApiError(3005, "a node of that name already exists: " + target);
        }
        if (node.dir && destFolder.path.startsWith(node.path)) {
            throw new ApiError(1001, "cannot copy a folder into itself");
        }
        Map<Long, Long> newIds = new HashMap<>();
        newIds.put(node.pid, destFolder.nid);
        for (Node n : subtree(from, node)) {
            Node c = new Node();
            c.nid = ids.incrementAndGet();
            newIds.put(n.nid, c.nid);
            c.pid = newIds.get(n.pid);
            c.path = target + n.path.substring(node.path.length());
            c.dir = n.dir;
            c.blob = n.blob;
            c.ctime = c.mtime = now();
            c.attribute = n.attribute;
            c.childStamp = c.nid;
            add(user, c);
        }
    }

    /** Moves a root folder (and its subtree) of one space to the root of another; its nodes keep their ids and paths. */
    void moveToSpace(User from, User to, Node folder) {
        if (taken(to, folder.path)) {
            throw new ApiError(3005, "a node of that name already exists: " + folder.path);
        }
        List<Node> moving = subtree(from, folder);
        for (Node n : moving) {
            remove(from, n);
        }
        folder.pid = to.root.nid;
        for (Node n : moving) {
            add(to, n);
        }
    }

    void recycle(User user, Node node) {
        if (node == user.root) {
            throw new ApiError(1001, "the root folder cannot be deleted");
        }
        RecycleEntry entry = new RecycleEntry();
        entry.top = node;
        entry.recycledAt = now();
        entry.subtree.addAll(subtree(user, node));
        for (Node n : entry.subtree) {
            remove(user, n);
        }
        user.recycle.put(node.nid, entry);
    }

    void recover(User user, long nid) {
        RecycleEntry entry = user.recycle.get(nid);
        if (entry == null) {
            throw new ApiError(3001, "not in the recycle bin: " + nid);
        }
        if (taken(user, entry.top.path)) {
            throw new ApiError(3005, "a node of that name already exists: " + entry.top.path);
        }
        Node parent = find(user, parentOf(entry.top.path));
        if (parent == null) {
            parent = createFolder(user, parentOf(entry.top.path), true);
        }
        entry.top.pid = parent.nid;
        for (Node n : entry.subtree) {
            add(user, n);
        }
        user.recycle.remove(nid);
    }

    long usedSize(User user) {
        long total = 0;
        for (Node n : user.byPath.values()) {
            total += n.size();
        }
        return total;
    }

    // ---- content ----

    static String sha1Hex(byte[] data, int offset, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(data, offset, length);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits bytes into 512 KiB blocks; the file hash is SHA1 over the block hashes' hex text. */
    Blob blobOf(byte[] data) {
        Blob blob = new Blob();
        blob.data = data;
        StringBuilder hashes = new StringBuilder();
        int index = 1;
        for (int offset = 0; offset < data.length; offset += BLOCK_SIZE) {
            Block block = new Block();
            block.index = index++;
            block.offset = offset;
            block.size = Math.min(BLOCK_SIZE, data.length - offset);
            block.hash = sha1Hex(data, offset, block.size);
            blob.blocks.add(block);
            hashes.append(block.hash);
        }
        byte[] hashText = hashes.toString().getBytes(StandardCharsets.US_ASCII);
        blob.hash = sha1Hex(hashText, 0, hashText.length);
        Blob known = blobsByHash.get(blob.hash);
        if (known != null) {
            return known;
        }
        blob.id = "dt" + ids.incrementAndGet();
        blobsByHash.put(blob.hash, blob);
        blobsById.put(blob.id, blob);
        for (Block block : blob.blocks) {
            byte[] copy = new byte[block.size];
            System.arraycopy(data, (int) block.offset, copy, 0, block.size);
            blocksByHash.put(block.hash, copy);
        }
        return blob;
    }

    /** file_category as the app reads it: 1 image, 2 document, 3 music, 4 video, 0 other (and folders). */
    static final int IMAGE = 1;
    static final int DOCUMENT = 2;
    static final int MUSIC = 3;
    static final int VIDEO = 4;

    static String extension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < path.lastIndexOf('/') || dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static int category(String path, boolean dir) {
        if (dir) {
            return 0;
        }
        switch (extension(path)) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": case "heic":
            case "tif": case "tiff":
                return IMAGE;
            case "doc": case "docx": case "xls": case "xlsx": case "ppt": case "pptx": case "pdf":
            case "txt": case "wps": case "et": case "dps": case "rtf": case "csv": case "epub":
            case "md":
                return DOCUMENT;
            case "mp3": case "wav": case "flac": case "aac": case "ogg": case "m4a": case "wma":
            case "ape": case "amr":
                return MUSIC;
            case "mp4": case "avi": case "mkv": case "mov": case "wmv": case "flv": case "3gp":
            case "rmvb": case "rm": case "m4v": case "ts": case "webm": case "mpg": case "mpeg":
                return VIDEO;
            default:
                return 0;
        }
    }

    /** document_category (the Documents sub-tabs): 1 doc, 2 xls, 3 ppt, 4 pdf, 0 none of these. */
    static int documentType(String path) {
        switch (extension(path)) {
            case "doc": case "docx": case "wps": case "txt": case "rtf": case "md":
                return 1;
            case "xls": case "xlsx": case "et": case "csv":
                return 2;
            case "ppt": case "pptx": case "dps":
                return 3;
            case "pdf":
                return 4;
            default:
                return 0;
        }
    }
}
