/*
 * Base class that turns the selection held in a SelectionStore into a list of nodes and passes it
 * to a subclass's deliver step. When any day still has a non-empty index set, refreshItems loads
 * those days and fills the shared day map. It then hands each loaded index to the store and polls
 * once a second until every index set is empty, then collects and delivers. With nothing pending,
 * the items collected up front are delivered at once.
 */
package app.file.list;

import android.content.Context;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.RxUtils;
import app.ui.calendar.CalendarDay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

public abstract class TimelineLoader {

    private final Context context;
    /**
     * Day-to-nodes map shared with the caller. A successful fetch in loadGroups replaces that
     * day's list.
     */
    private Map<CalendarDay, List<NodeModel>> dataMap;
    protected SelectionStore selectionManager;

    public TimelineLoader(Context context, Map<CalendarDay, List<NodeModel>> dataMap, SelectionStore manager) {
        this.dataMap = dataMap;
        this.selectionManager = manager;
        this.context = context;
    }

    /**
     * Sends one request per day. Nodes from every emitted response are concatenated in order, so
     * that index i passed to convertSelection matches the node's position. The result is applied
     * on the main thread. A failure is printed, and that day's index selections are cleared so that
     * the poll can end.
     */
    private void loadGroups(List<CalendarDay> dates) {
        for (final CalendarDay day : dates) {
            // Requests page 0 with 200 nodes and a null sort. toList gathers every emitted page
            // into one list.
            new FileListLoader(context).loadFileListAsync(day.year, day.month, day.day, 0, 200, null).toList()
                    .subscribeOn(RxUtils.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<TimelineDateResponse>>() {
                        @Override
                        public void call(List<TimelineDateResponse> data) {
                            List<NodeModel> result = new ArrayList<>();
                            for (TimelineDateResponse response : data)
                                result.addAll(response.nodes);
                            // The map is filled before conversion, so it holds the list whose
                            // positions the indexes name.
                            dataMap.put(day, result);
                            for (int i = 0; i < result.size(); i++)
                                selectionManager.convertSelection(result.get(i), day, i);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                            Set<Integer> pending = selectionManager.getIntSelections().get(day);
                            if (pending != null)
                                pending.clear();
                        }
                    });
        }
    }

    protected Context getContext() {
        return context;
    }

    protected abstract void deliver(List<NodeModel> items);

    private List<NodeModel> getItems() {
        return selectionManager.collectSelected(dataMap);
    }

    private List<CalendarDay> getGroupKeys() {
        // Copied so the loop in loadGroups does not walk the store's live key set. Days whose set
        // is already empty are included too.
        return new ArrayList<>(selectionManager.getIntSelections().keySet());
    }

    private boolean hasSelectedItems() {
        for (Map.Entry<CalendarDay, Set<Integer>> entry : selectionManager.getIntSelections().entrySet()) {
            // An empty map, or a map of only empty sets, means nothing is pending.
            if (!entry.getValue().isEmpty())
                return true;
        }
        return false;
    }

    private void runWhen(final Func0<Boolean> condition, final Action0 action) {
        // The first tick fires at once and the rest every second on the timer's scheduler. first()
        // ends the poll at the first tick where the condition holds, then runs the action once.
        Observable.interval(0, 1, TimeUnit.SECONDS).repeat().filter(new Func1<Long, Boolean>() {
            @Override
            public Boolean call(Long aLong) {
                return condition.call();
            }
        }).first().subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                action.call();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public void refreshItems() {
        // Items are collected before the pending check. When indexes are pending, this list is
        // dropped and a fresh one is collected at delivery.
        dispatchItems(getItems());
    }

    private void dispatchItems(List<NodeModel> items) {
        if (hasSelectedItems()) {

            // Poll until no index-based selections remain, then deliver the collected items
            runWhen(new Func0<Boolean>() {
                @Override
                public Boolean call() {
                    return !hasSelectedItems();
                }
            }, new Action0() {
                @Override
                public void call() {
                    deliver(getItems());
                }
            });

            // The poll is started before the day loads, so it is already watching when they
            // finish.
            loadGroups(getGroupKeys());
        } else {
            // Nothing is pending, so the list gathered by refreshItems is delivered without
            // waiting.
            deliver(items);
        }
    }

    public interface ItemsCallback {
        void onItemsReady(List<NodeModel> items);
    }
}
