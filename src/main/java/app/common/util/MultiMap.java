package app.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An object of this class associates keys with values such that a key can be
 * associated with any number of values. It can be thought of as a map whose
 * keys are associated with collections of values.
 * <p>
 * {@code get()} returns a {@code Collection} rather than a single value, and
 * {@code put()} adds an additional key/value association, rather than
 * replacing any existing one.
 */
public class MultiMap<K, V> {

	/**
	 * Keys keep insertion order. A key can remain with an empty collection after remove or
	 * removeValues, and get then returns an empty view rather than null.
	 */
	public final Map<K, Collection<V>> map;
	/**
	 * Total number of key/value pairs across all keys. Every mutator keeps it in step, so writing
	 * it directly or changing map's collections puts getSize out of line.
	 */
	public int size;

	public MultiMap() {
		map = new LinkedHashMap<K, Collection<V>>();
	}

	/**
	 * Removes all the key/value pairs from the multiMap.
	 */
	public void clear() {
		map.clear();
		size = 0;
	}

	/**
	 * Returns true if the multi map contains the key/value pair.
	 * 
	 * @param key
	 *            The key whose presence should be checked.
	 * @param value
	 *            The value whose presence should be checked.
	 * @return <code>true</code> if the value is associated with the key,
	 *         <code>false</code> otherwise.
	 */
	public boolean containsEntry(K key, V value) {
		Collection<V> entry = map.get(key);
		if (entry == null) {
			return false;
		} else {
			return entry.contains(value);
		}
	}

	/**
	 * The default HashSet stores a duplicate value under one key only once. An override must
	 * return a collection that accepts the first add, or put and putAll throw AssertionError.
	 */
	public Collection<V> createCollection(K key) {
		return new HashSet<V>();
	}

	/**
	 * Returns an unmodifiable view of the values associated with the
	 * specified key in a multimap.
	 * 
	 * @param key
	 *            The key. Can be {@code null}.
	 * @return The collection associated in multimap with the specified
	 *         {@code key}, or null if there is none
	 */
	public Collection<V> get(K key) {
		Collection<V> collection = map.get(key);
		// The view stops callers from changing a collection behind the size counter.
		return (collection == null) ? null : Collections
				.unmodifiableCollection(collection);
	}

	/**
	 * Returns an unmodifiable collection containing the values of the multimap.
	 * 
	 * @return a collection of multimap entries
	 */
	public Collection<V> values() {
		// The values are copied into a new list, so the result does not follow later changes. A
		// value stored under two keys appears twice.
		List<V> list = new ArrayList<V>();
		for (Collection<V> v : map.values()) {
			list.addAll(v);
		}
		return Collections.unmodifiableList(list);
	}

	/**
	 * Stores a key value pair in the multimap.
	 * 
	 * @param key
	 *            The key
	 * @param value
	 *            The value
	 * @return true if the method increased the size of the multimap, or false
	 *         if the multimap is unchanged
	 */
	public boolean put(K key, V value) {
		// A null key or value is refused and the map is left unchanged.
		if (value == null || key == null) {
			return false;
		}
		boolean changed = false;
		Collection<V> collection = map.get(key);
		if (collection == null) {
			collection = createCollection(key);
			if (collection.add(value)) {
				size++;
				// The key is inserted only after the first add succeeds, so no empty entry is
				// created here.
				map.put(key, collection);
				changed = true;
			} else {
				// The collection added by subclass broke the collection
				// contract.
				throw new AssertionError(
						"New Collection violated the Collection spec");
			}
		} else if (collection.add(value)) {
			size++;
			changed = true;
		}
		return changed;
	}

	/**
	 * Stores key value pairs in the multimap.
	 * 
	 * @param key
	 *            The key
	 * @param values
	 *            The value Collection
	 * @return true if the method increased the size of the multimap, or false
	 *         if the multimap is unchanged
	 */
	public boolean putAll(K key, Collection<V> values) {
		// A null or empty input returns before any entry is created for the key.
		if (values == null || values.size() == 0) {
			return false;
		}
		boolean changed = false;
		Collection<V> collection = map.get(key);
		if (collection == null) {
			collection = createCollection(key);
			if (collection.addAll(values)) {
				// Only distinct values are counted. For example, [a, a, b] into a new HashSet adds
				// 2 to size.
				size += collection.size();
				map.put(key, collection);
				changed = true;
			} else {
				throw new AssertionError(
						"New Collection violated the Collection spec");
			}
		} else {
			int oldSize = collection.size();
			if (collection.addAll(values)) {
				// Only values actually added are counted. For example, {a} plus [a, b] grows from
				// 1 to 2, so size rises by 1.
				size += (collection.size() - oldSize);
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Removes a key value pair in the multimap.
	 * 
	 * @param key
	 *            The key
	 * @param value
	 *            The value
	 * @return true if the method decreased the size of the multimap, or false
	 *         if the multimap is unchanged
	 */
	public boolean remove(K key, V value) {
		boolean changed = false;
		Collection<V> collection = map.get(key);
		if (collection != null) {
			if (collection.remove(value)) {
				size--;
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Removes key value pairs in the multimap.
	 * 
	 * @param key
	 *            The key
	 * @param values
	 *            The values
	 * @return true if the method decreased the size of the multimap, or false
	 *         if the multimap is unchanged
	 */
	public boolean removeValues(K key, Collection<V> values) {
		boolean changed = false;
		Collection<V> collection = map.get(key);
		if (collection != null) {
			int oldSize = collection.size();
			if (collection.removeAll(values)) {
				// size drops by the number of values actually removed, not by values.size().
				size -= (oldSize - collection.size());
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Removes a key and its values from the multimap.
	 */
	public Collection<V> removeKey(K key) {
		Collection<V> values = map.remove(key);
		if (values != null) {
			// All pairs held under the key leave the count. The returned view wraps the detached
			// collection.
			size -= values.size();
			return Collections.unmodifiableCollection(values);
		} else {
			return null;
		}
	}

	/**
	 * Returns the number of key/value pairs in the multimap.
	 */
	public int getSize() {
		return size;
	}
}
