package app.async2.local;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory key/value store of the signed-in account's cookie values ("q", "t"); cleared when
 * the session changes.
 */
public class LocalCache {

    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    /**
     * A null value removes the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void clear() {
        values.clear();
    }
}
