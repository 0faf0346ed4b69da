// Stand-in for the analytics SDK's map of held values (the SDK is not in the tree): each key's value sits in a Holder.
package app.core.sdk.report.abtest;

import java.util.HashMap;
import java.util.Map;

import app.core.sdk.report.util.Holder;

public class RefMap<K, V> {
    public final Map<K, Holder<V>> refs = new HashMap<>();

    public synchronized void put(K key, V value) {
        Holder<V> holder = new Holder<>();
        holder.value = value;
        refs.put(key, holder);
    }

    public synchronized V get(K key) {
        Holder<V> holder = refs.get(key);
        return holder == null ? null : holder.value;
    }
}
