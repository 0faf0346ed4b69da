/*
 * Tracks multi-selection of timeline nodes per CalendarDay in two concurrent maps. A running count
 * is updated by the synchronized mutators. A selection made on a placeholder can later be turned
 * into a nid selection through convertSelection. collectSelected resolves nid selections back into
 * nodes from a day-to-list map. The static removeSelectedFromCache deletes selected nodes from a
 * DateSortedMap and rewrites or clears the matching TimelineStore records.
 */
package app.file.list;

import app.common.util.Preconditions;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.ui.calendar.CalendarDay;
import app.ui.calendar.DateSortedMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Selections are kept per day. PlaceholderNode entries are held by cursor index in intSelections,
 * and other nodes by nid in stringSelections. selectionCount tracks both together.
 */
public class SelectionStore {
    public Map<CalendarDay, Set<Integer>> intSelections = new ConcurrentHashMap<>();
    public Map<CalendarDay, Set<String>> stringSelections = new ConcurrentHashMap<>();
    /**
     * Adjusted step by step by the add and remove methods; clearKey recomputes it from both maps
     * with countAll.
     */
    public int selectionCount = 0;

    // Removes the selected nodes from the cached day lists and updates the store
    public static void removeSelectedFromCache(Map<CalendarDay, Set<String>> selections, DateSortedMap cache,
                                               TimelineStore store) {
        for (Map.Entry<CalendarDay, Set<String>> entry : selections.entrySet()) {
            CalendarDay key = entry.getKey();
            // key.type is used as the day's node count; it is lowered below by the number removed,
            // on the key object itself.
            int previousCount = key.type;
            List list = cache.get(key);
            Set<String> ids = entry.getValue();
            if (ids != null && ids.size() != 0) {
                if (list != null) {
                    int removedCount = 0;
                    // Walks backwards so that remove(i) does not shift unvisited indices, and
                    // stops once every id for the day has been found.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (ids.contains(((NodeModel) list.get(i)).nid)) {
                            list.remove(i);
                            removedCount++;
                        }
                        if (removedCount == ids.size()) {
                            break;
                        }
                    }
                    key.type -= removedCount;
                    if (list.size() == 0) {
                        cache.remove(key);
                        store.deleteDayRecords(key);
                        store.deleteImagesOfDay(key);
                        continue;
                    }
                    // Example: with type 150, the trimmed list is saved as one complete page under
                    // the existing first-page updateKey. With type 250, which exceeds 200, the
                    // day's records and images are deleted instead.
                    if (previousCount <= 200) {
                        store.saveDayImages(key, list, store.getImageUpdateKey(key, 0), 0L, list.size(), true);
                        continue;
                    }
                    store.deleteDayRecords(key);
                    store.deleteImagesOfDay(key);
                    continue;
                }
                // A selected day missing from the cache has its stored records and images deleted
                // outright.
                store.deleteDayRecords(key);
                store.deleteImagesOfDay(key);
            }
        }
    }

    public synchronized void addSelection(CalendarDay key, final NodeModel node, int imageCursorIndex) {
        boolean modified;
        if (node instanceof PlaceholderNode) {
            modified = getOrCreateSet(intSelections, key).add(imageCursorIndex);
        } else {
            modified = getOrCreateSet(stringSelections, key).add(node.nid);
        }
        // The count grows only when add actually inserted, so selecting the same index or nid
        // twice counts once.
        if (modified) {
            selectionCount++;
        }
    }

    public synchronized void clearSelections() {
        intSelections.clear();
        stringSelections.clear();
        selectionCount = 0;
    }

    public synchronized Map<CalendarDay, Set<String>> copyStringSelections() {
        // Both the map and each day's set are new, so the copy can be iterated or changed while
        // the selection moves on.
        Map<CalendarDay, Set<String>> selectionCopy = new HashMap<>(stringSelections.size());

        for (Map.Entry<CalendarDay, Set<String>> entry : stringSelections.entrySet()) {

            Set<String> entryValue = new HashSet<>((Collection<String>) entry.getValue());
            selectionCopy.put(entry.getKey(), entryValue);
        }

        return selectionCopy;
    }

    /**
     * 转换图片选择为id选择
     */
    public synchronized void convertSelection(final NodeModel node, CalendarDay key, int imageCursorIndex) {
        // Placeholder nodes are rejected. The count stays the same because one index selection
        // becomes one nid selection, and nothing is added if that index was not selected.
        Preconditions.checkArgument(!(node instanceof PlaceholderNode));
        boolean modified = getSetOrEmpty(intSelections, key).remove(imageCursorIndex);

        if (modified) {
            getOrCreateSet(stringSelections, key).add(node.nid);
        }
    }

    public synchronized int countSelections(CalendarDay key) {
        return getSetOrEmpty(intSelections, key).size() +
                getSetOrEmpty(stringSelections, key).size();
    }

    /**
     * Not synchronized itself; inside this class it is called only from synchronized methods.
     */
    public final <T> Set<T> getOrCreateSet(Map<CalendarDay, Set<T>> selections, CalendarDay key) {
        Set<T> set = selections.get(key);
        if (set == null) {
            set = new HashSet<>();
            selections.put(key, set);
        }
        return set;
    }

    public synchronized Map<CalendarDay, Set<Integer>> getIntSelections() {
        // A read-only view over the live map, not a copy, so later changes show through it.
        return Collections.unmodifiableMap(intSelections);
    }

    public final <T> Set<T> getSetOrEmpty(Map<CalendarDay, Set<T>> selections, CalendarDay key) {
        Set<T> set = selections.get(key);
        // The shared empty set is immutable; convertSelection's remove on it just returns false.
        return set == null ? Collections.<T>emptySet() : set;
    }

    public synchronized int getSelectionCount() {
        return selectionCount;
    }

    public synchronized boolean isSelected(CalendarDay key, NodeModel node, int position) {
        if (node instanceof PlaceholderNode) {
            return getSetOrEmpty(intSelections, key).contains(position);
        } else {
            return getSetOrEmpty(stringSelections, key).contains(node.nid);
        }
    }

    public synchronized List<NodeModel> collectSelected(Map<CalendarDay, List<NodeModel>> cachedImages) {
        List<NodeModel> nodeList = new ArrayList<>();
        // Each day's scan stops once all of its ids are found. For example, ids {a, b} in the list
        // [a, x, b, y] stop after b. Ids missing from cachedImages are skipped.
        for (CalendarDay key : stringSelections.keySet()) {
            Set<String> ids = getSetOrEmpty(stringSelections, key);
            if (ids.size() == 0) {
                continue;
            }
            List<NodeModel> images = cachedImages.get(key);
            if (images != null) {
                int collectedCount = 0;
                for (NodeModel node : images) {
                    if (ids.contains(node.nid)) {
                        nodeList.add(node);
                        collectedCount++;
                    }

                    if (collectedCount == ids.size()) {//所有选择完毕
                        break;
                    }
                }

            }
        }
        return nodeList;
    }

    /**
     * Not synchronized; it reads the concurrent maps directly, and clearKey calls it while holding
     * the lock.
     */
    public final int countAll() {
        int count = 0;
        for (Map.Entry<CalendarDay, Set<Integer>> entry : intSelections.entrySet()) {
            count += entry.getValue().size();
        }

        for (Map.Entry<CalendarDay, Set<String>> entry : stringSelections.entrySet()) {
            count += entry.getValue().size();
        }
        return count;
    }

    public synchronized void clearIntSelections(CalendarDay key) {
        Set<Integer> selectionsForDay = intSelections.remove(key);

        if (selectionsForDay != null) {
            // The whole day's index selections are dropped and their size is subtracted at once.
            selectionCount -= selectionsForDay.size();
        }
    }

    public synchronized void removeSelection(CalendarDay key, int imageID) {
        Set<Integer> selectionsForKey = intSelections.get(key);
        if (selectionsForKey != null) {
            if (selectionsForKey.remove(imageID)) {
                selectionCount--;
            }

            // Empty day sets are removed, so the map holds only days that still have selections.
            if (selectionsForKey.size() == 0) {
                intSelections.remove(key);
            }
        }
    }


    /**
     * Tries both the index and the nid for the day; the count drops by at most one even if both
     * matched.
     */
    public synchronized void removeSelectionFor(CalendarDay key, NodeModel node, int imageID) {
        boolean removed = false;
        Set<Integer> intSelectionsForKey = intSelections.get(key);
        if (intSelectionsForKey != null) {
            removed = intSelectionsForKey.remove(imageID);

            if (intSelectionsForKey.size() == 0) {
                intSelections.remove(key);
            }
        }

        Set<String> selectionsForKey = stringSelections.get(key);
        if (selectionsForKey != null) {
            removed |= selectionsForKey.remove(node.nid);

            if (selectionsForKey.size() == 0) {
                stringSelections.remove(key);
            }
        }
        if (removed) {
            selectionCount--;
        }
    }

    public synchronized void clearKey(CalendarDay key) {

        stringSelections.remove(key);
        intSelections.remove(key);

        // After removal the count is recounted from both maps rather than adjusted.
        selectionCount = countAll();
    }
}
