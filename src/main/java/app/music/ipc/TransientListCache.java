/*
 * Keeps lists in a static map under a token made from System.nanoTime and hands the caller a
 * serializable CacheKey. A later takeEntries call removes the list and returns a copy of it.
 */
package app.music.ipc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransientListCache {
    public static final Map<String, List<? extends Serializable>> cache = new HashMap<>();

    public static final String generateKey() {
        return String.valueOf(System.nanoTime());
    }

    /**
     * A null key gives null, and a key with nothing stored gives an empty list. Taking removes the
     * entry, so a second take with the same key returns an empty list.
     */
    public static List<? extends Serializable> takeEntries(CacheKey key) {
        if (key == null) {
            return null;
        }
        List<? extends Serializable> srcList = cache.remove(key.token);
        List doubleList = new ArrayList();
        if (srcList != null) {
            doubleList.addAll(srcList);
        }
        return doubleList;
    }

    public static CacheKey store(List<? extends Serializable> theData) {
        // The token is the current nanoTime as a decimal string; the first argument is not kept in
        // the key.
        CacheKey key = new CacheKey(1, TransientListCache.generateKey());
        cache.put(key.token, theData);
        return key;
    }

    public static class CacheKey implements Serializable {
        private static final long serialVersionUID = 1757160798026738862L;

        public String token;

        public CacheKey(int source, String token) {
            super();
            this.token = token;
        }
    }
}
