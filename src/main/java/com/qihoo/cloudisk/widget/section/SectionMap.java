/*
 * Map from day to a list of items, kept in a synchronized TreeMap ordered by
 * YearMonthDay.compareTo, which puts later dates first. getDate and indexOfDate turn a section
 * index into its date and back through a cached array of the sorted keys. The array is rebuilt
 * when it is null or its length no longer matches the map size, and methods that change the key
 * set set it to null. The Map methods get, put and remove pass to getSection, putSection and
 * removeSection.
 */
package com.qihoo.cloudisk.widget.section;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SectionMap<T> implements Map<YearMonthDay, List<T>> {

    private Map<YearMonthDay, List<T>> sectionsByDate;

    /**
     * binarySearch in indexOfDate uses this same comparator, so the search order matches the sort
     * order of the cached array.
     */
    private final Comparator<YearMonthDay> dateComparator = new Comparator<YearMonthDay>() {
        @Override
        public int compare(YearMonthDay lhs, YearMonthDay rhs) {
            return compareDays(lhs, rhs);
        }

        public int compareDays(YearMonthDay lhs, YearMonthDay rhs) {
            return lhs.compareTo(rhs);
        }
    };

    /**
     * Cached keys in map order; index 0 holds the newest date.
     */
    private YearMonthDay[] sortedDates;

    @Override
    public List<T> get(Object key) {
        return getSection(key);
    }

    @Override
    public List<T> put(YearMonthDay key, List<T> value) {
        return putSection(key, value);
    }

    @Override
    public List<T> remove(Object key) {
        return removeSection(key);
    }

    public SectionMap() {
        sectionsByDate = Collections.synchronizedSortedMap(new TreeMap<YearMonthDay, List<T>>(dateComparator));
    }

    @SuppressWarnings("all")
    public synchronized YearMonthDay getDate(int sectionIndex) {
        if (sortedDates == null || sortedDates.length != sectionsByDate.size()) {
            sortedDates = sectionsByDate.keySet().toArray(new YearMonthDay[0]);
        }
        // An index outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
        return sortedDates[sectionIndex];
    }

    public synchronized void invalidateCache() {
        sortedDates = null;
    }

    public synchronized int indexOfDate(YearMonthDay date) {
        // Rebuilds the array as getDate does when it is missing or its size differs. An absent
        // date gives a negative insertion point.
        if (sortedDates == null || sortedDates.length != sectionsByDate.size()) {
            sortedDates = sectionsByDate.keySet().toArray(new YearMonthDay[0]);
        }
        return Arrays.binarySearch(sortedDates, date, dateComparator);
    }

    public synchronized List<T> removeSection(Object key) {
        List<T> oldValue = sectionsByDate.remove(key);
        if (oldValue != null) {
            sortedDates = null;
        }

        return oldValue;
    }

    @Override
    public synchronized void putAll(Map<? extends YearMonthDay, ? extends List<T>> map) {
        sectionsByDate.putAll(map);
        sortedDates = null;
    }

    @Override
    public synchronized void clear() {
        sectionsByDate.clear();
        sortedDates = null;
    }

    @Override
    public synchronized Set<YearMonthDay> keySet() {
        return sectionsByDate.keySet();
    }

    @Override
    public synchronized int size() {
        return sectionsByDate.size();
    }

    @Override
    public synchronized boolean isEmpty() {
        return sectionsByDate.isEmpty();
    }

    public synchronized boolean containsKey(Object key) {
        return sectionsByDate.containsKey(key);
    }

    public synchronized boolean containsValue(Object value) {
        return sectionsByDate.containsValue(value);
    }

    public synchronized List<T> getSection(Object key) {
        return sectionsByDate.get(key);
    }

    public synchronized List<T> putSection(YearMonthDay key, List<T> value) {
        List<T> oldValue = sectionsByDate.put(key, value);
        // Putting a list under an existing day keeps the same key set, so the cached array remains
        // valid.
        if (oldValue == null) {
            sortedDates = null;
        }
        return oldValue;
    }

    @Override
    public synchronized Set<Entry<YearMonthDay, List<T>>> entrySet() {
        return sectionsByDate.entrySet();
    }

    @Override
    public synchronized Collection<List<T>> values() {
        return sectionsByDate.values();
    }

}
