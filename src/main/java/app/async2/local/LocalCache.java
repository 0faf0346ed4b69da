package app.async2.local;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory values of the signed-in account that GlobalManager keeps for the session (the account
 * cookies "q" and "t" after a sign-in or a company switch); cleared on logout.
 */
public class LocalCache {
    private final Map<String, String> values = new HashMap<>();

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized void clear() {
        values.clear();
    }
}
