package com.qihoo.cloudisk.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keys mapped to sets of values, in insertion order (a selection grouped by tab or tag, the folders
 * of an album kind). A value appears at most once under a key.
 */
public class CollectionMultimap<K, V> {
    public final Map<K, Set<V>> map = new LinkedHashMap<>();

    public void clear() {
        map.clear();
    }

    public boolean put(K key, V value) {
        return values(key).add(value);
    }

    public boolean put(K key, Collection<? extends V> values) {
        return putAll(key, values);
    }

    public boolean putAll(K key, Collection<? extends V> values) {
        return values(key).addAll(values);
    }

    public boolean remove(K key, V value) {
        Set<V> set = map.get(key);
        if (set == null) {
            return false;
        }
        boolean removed = set.remove(value);
        if (set.isEmpty()) {
            map.remove(key);
        }
        return removed;
    }

    public boolean removeValues(K key, Collection<?> values) {
        Set<V> set = map.get(key);
        if (set == null) {
            return false;
        }
        boolean removed = set.removeAll(values);
        if (set.isEmpty()) {
            map.remove(key);
        }
        return removed;
    }

    public Collection<V> removeAll(K key) {
        Set<V> removed = map.remove(key);
        return removed == null ? Collections.<V>emptySet() : removed;
    }

    public boolean contains(K key, V value) {
        Set<V> set = map.get(key);
        return set != null && set.contains(value);
    }

    /** The values under key (empty when there are none). */
    public Collection<V> get(K key) {
        Set<V> set = map.get(key);
        return set == null ? Collections.<V>emptySet() : Collections.unmodifiableSet(set);
    }

    /** Every value, key by key. */
    public Collection<V> values() {
        Collection<V> all = new ArrayList<>();
        for (Set<V> set : map.values()) {
            all.addAll(set);
        }
        return all;
    }

    /** How many values there are under all keys. */
    public int getSize() {
        int size = 0;
        for (Set<V> set : map.values()) {
            size += set.size();
        }
        return size;
    }

    private Set<V> values(K key) {
        Set<V> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(key, set);
        }
        return set;
    }
}
