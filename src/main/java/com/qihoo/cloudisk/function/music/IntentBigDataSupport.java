/*
 * Keeps lists in a static in-memory map so that only a small serializable ContentType token has to
 * travel in an Intent. stashList stores the list under a key built from System.nanoTime and
 * returns the token. takeStashedList removes that entry, so each stash can be redeemed once.
 */
package com.qihoo.cloudisk.function.music;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支持通过Intent传递大数据
 *
 */
public class IntentBigDataSupport {
    private static final Map<String, List<? extends Serializable>> pendingLists = new HashMap<String, List<? extends Serializable>>();

    public static ContentType stashList(List<? extends Serializable> list) {
        ContentType ct = new ContentType(1, generateKey());
        pendingLists.put(ct.key, list);

        return ct;
    }

    public static class ContentType implements Serializable {
        private static final long serialVersionUID = 1757160798026738862L;
        int type;
        String key;

        public ContentType(int type, String key) {
            this.type = type;
            this.key = key;
        }
    }

    public static List<? extends Serializable> takeStashedList(ContentType ct) {
        // A null token gives null, but an unknown or already-taken key gives an empty list,
        // because the copy below is built either way.
        if (ct == null) return null;
        List<? extends Serializable> l = pendingLists.remove(ct.key);
        List<Serializable> result = new ArrayList<Serializable>();
        if (l != null)
            result.addAll(l);
        return result;
    }

    private final static String generateKey() {
        return String.valueOf(System.nanoTime());
    }
}
