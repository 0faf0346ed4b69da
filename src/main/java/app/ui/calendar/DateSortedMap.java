/*
 * Maps each day to a list of values and keeps the days sorted with later days first, through
 * CalendarDay.compareTo, while adding index-based access to the keys. Every method synchronizes on
 * this object and forwards to a synchronized TreeMap. keyAt and indexOfKey read a cached key array
 * that mutators reset and that is also rebuilt when its length no longer matches the map size.
 * Lookups match keys by year, month and day only.
 */
package app.ui.calendar;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DateSortedMap<T> implements Map<CalendarDay, List<T>> {
    public final Comparator<CalendarDay> keyComparator = new Comparator<CalendarDay>() {
        @Override
        public int compare(CalendarDay d1, CalendarDay d2) {
            return d1.compareTo(d2);
        }
    };
    public Map<CalendarDay, List<T>> delegateMap;
    /**
     * Snapshot of the keys in map order; null means it must be rebuilt before use.
     */
    public CalendarDay[] keysCache;

    public DateSortedMap() {
        delegateMap = Collections.synchronizedSortedMap(
                new TreeMap<CalendarDay, List<T>>(keyComparator));
    }

    @Override
    public synchronized List<T> get(Object key) {
        return delegateMap.get(key);
    }

    public synchronized CalendarDay keyAt(int index) {
        // An index outside 0 to size minus 1 throws ArrayIndexOutOfBoundsException at the array
        // access.
        if (keysCache == null || keysCache.length != delegateMap.size()) {
            keysCache = delegateMap.keySet().toArray(new CalendarDay[0]);
        }
        return keysCache[index];
    }

    public synchronized int indexOfKey(CalendarDay key) {
        // Searches the cached key array, rebuilt first as in keyAt. A missing key gives a negative
        // result, as with Arrays.binarySearch.
        if (keysCache == null || keysCache.length != delegateMap.size()) {
            keysCache = delegateMap.keySet().toArray(new CalendarDay[0]);
        }
        // The array comes from the TreeMap key set, so it is already ordered by keyComparator, as
        // binarySearch requires.
        return Arrays.binarySearch(keysCache, key, keyComparator);
    }

    @Override
    public synchronized List<T> put(CalendarDay key, List<T> value) {
        List<T> result = delegateMap.put(key, value);
        // Only a new key changes the key set. Replacing the list of an existing key returns the
        // old list and keeps the cache.
        if (result == null) {
            keysCache = null;
        }
        return result;
    }

    @Override
    public synchronized List<T> remove(Object key) {
        List<T> result = delegateMap.remove(key);
        if (result != null) {
            keysCache = null;
        }
        return result;
    }

    @Override
    public synchronized void putAll(Map<? extends CalendarDay, ? extends List<T>> map) {
        delegateMap.putAll(map);
        keysCache = null;
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return delegateMap.containsKey(key);
    }

    @Override
    public synchronized boolean containsValue(Object value) {
        return delegateMap.containsValue(value);
    }

    @Override
    public synchronized void clear() {
        delegateMap.clear();
        keysCache = null;
    }

    @Override
    public synchronized Set<Entry<CalendarDay, List<T>>> entrySet() {
        // Changes made through this view, keySet or values go straight to the delegate. The cache
        // sees them only through the size check or after invalidateKeys.
        return delegateMap.entrySet();
    }

    @Override
    public synchronized boolean isEmpty() {
        return delegateMap.isEmpty();
    }

    @Override
    public synchronized Set<CalendarDay> keySet() {
        return delegateMap.keySet();
    }

    @Override
    public synchronized int size() {
        return delegateMap.size();
    }

    @Override
    public synchronized Collection<List<T>> values() {
        return delegateMap.values();
    }

    public synchronized void invalidateKeys() {
        keysCache = null;
    }
}
