/*
 * Builds RxJava functions over recent items. addTimeHeaders puts a day header above each run of
 * same-day items. collectNodeModels uses classFilter and nodeModelMapper to pull the NodeModel out
 * of every NodeRecentItem. addTimeHeaders edits the list it is given in place, so that list must
 * be mutable; InMemoryRecentItemStore hands it a fresh ArrayList on each rebuild.
 */
package com.qihoo.cloudisk.function.recent.functions;

import com.qihoo.cloudisk.function.recent.model.NodeRecentItem;
import com.qihoo.cloudisk.function.recent.model.RecentItem;
import com.qihoo.cloudisk.function.recent.model.TimeHeaderRecentItem;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.Single;
import rx.functions.Func1;

public class RecentItemFunctions {

    /**
     * The returned function mutates the list it is given and returns that same list. Runs are
     * groups of consecutive items, so unsorted input can produce several headers for one day.
     */
    public static Func1<List<RecentItem>, List<RecentItem>> addTimeHeaders() {
        return new Func1<List<RecentItem>, List<RecentItem>>() {
            @Override
            public List<RecentItem> call(List<RecentItem> recentItems) {
                if (recentItems == null || recentItems.isEmpty()) {
                    return recentItems;
                }
                // lastCal holds the day of the run being scanned. The scan walks from the end, so
                // it starts with the last item, or the first dated item met if that one is undated.
                Calendar lastCal = Calendar.getInstance();
                lastCal.setTimeInMillis(recentItems.get(recentItems.size() - 1).getUpdateTime());
                Calendar curCal = Calendar.getInstance();
                // Walking backwards keeps index i valid after an insert at i + 1, because the
                // insert only shifts later elements. Trace for [A1, A2, B1] with days A and B: at
                // i = 1 the day changes, so header(B) goes in at 2, giving [A1, A2, HB, B1]. The
                // step after the loop then gives [HA, A1, A2, HB, B1].
                for (int i = recentItems.size() - 1; i >= 0; i--) {
                    RecentItem item = recentItems.get(i);
                    // An existing header ends the scan, so everything before it is left as it is.
                    if (item instanceof TimeHeaderRecentItem) {
                        break;
                    }
                    // Undated items are skipped. A header is inserted right after the next dated
                    // item found, so undated items end up under the header of the dated run that
                    // follows them.
                    if (item.getUpdateTime() <= 0) {
                        continue;
                    }
                    curCal.setTimeInMillis(item.getUpdateTime());
                    if (lastCal.getTimeInMillis() <= 0) {
                        lastCal.setTimeInMillis(curCal.getTimeInMillis());
                    }
                    if (!RecentItemFunctions.isSameDay(curCal, lastCal)) {
                        // The header carries local midnight of the finished run's day, not an
                        // item's own time.
                        lastCal.set(Calendar.HOUR_OF_DAY, 0);
                        lastCal.set(Calendar.SECOND, 0);
                        lastCal.set(Calendar.MINUTE, 0);
                        lastCal.set(Calendar.MILLISECOND, 0);
                        recentItems.add(i + 1, new TimeHeaderRecentItem(lastCal.getTimeInMillis()));
                        lastCal.setTimeInMillis(curCal.getTimeInMillis());
                    }
                }

                // The loop never adds a header above the first run, so that header is added here
                // from the first item's time.
                if (!recentItems.isEmpty() && !(recentItems.get(0) instanceof TimeHeaderRecentItem)) {
                    lastCal.setTimeInMillis(recentItems.get(0).getUpdateTime());
                    lastCal.set(Calendar.HOUR_OF_DAY, 0);
                    lastCal.set(Calendar.SECOND, 0);
                    lastCal.set(Calendar.MINUTE, 0);
                    lastCal.set(Calendar.MILLISECOND, 0);
                    recentItems.add(0, new TimeHeaderRecentItem(lastCal.getTimeInMillis()));
                }
                return recentItems;
            }
        };
    }

    public static Func1<NodeRecentItem, NodeModel> nodeModelMapper() {
        return new Func1<NodeRecentItem, NodeModel>() {
            @Override
            public NodeModel call(NodeRecentItem nodeRecentItem) {
                return nodeRecentItem.getNodeModel();
            }
        };
    }

    /**
     * Emits exactly one list, in the collection's iteration order; the list is empty when no item
     * is a NodeRecentItem.
     */
    public static Single<List<NodeModel>> collectNodeModels(Collection<RecentItem> items) {
        return Observable.from(items)
                .filter(classFilter(NodeRecentItem.class))
                .cast(NodeRecentItem.class)
                .map(nodeModelMapper())
                .toList()
                .toSingle();
    }

    public static Func1<RecentItem, Boolean> classFilter(final Class<? extends RecentItem> type) {
        return new Func1<RecentItem, Boolean>() {
            @Override
            public Boolean call(RecentItem item) {
                return type.isInstance(item);
            }
        };
    }

    private static boolean isSameDay(Calendar curCal, Calendar lastCal) {
        return curCal.get(Calendar.DAY_OF_YEAR) == lastCal.get(Calendar.DAY_OF_YEAR) &&
                curCal.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR);
    }


}
