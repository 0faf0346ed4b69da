/*
 * Shows the user's cloud images as a grid grouped by day and keeps that grid in step with the
 * server one day at a time. onCreateView wires the grid, then buildGroupMap fills groupMap from
 * the local TimelineStore and calls loadImages, which fetches the server's day list, diffs it
 * against the cached days and requests the first ten days through loadPage. Further days are
 * requested when scrolling settles or the drag handle is released. The adapter is built on the
 * same groupMap instance, so every update changes that map in place and then calls
 * notifyDataSetChanged. groupMap, pendingPages and pageOffsets are the state these paths share,
 * while edit mode, the selection and the bottom action bar drive download, delete and share.
 */
package app.file.list;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.file.file_category.ScrollDragLayout;
import com.qihoo.cloudisk.function.main.GalleryActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.common.dialog.ToastUtils;
import app.sync.cache.TaskFileChecker;
import app.manager.GlobalManager;
import app.net.api.BasicServerException;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.download.ui.DownloadComponent;
import app.file.action.FileActionController;
import app.ui.calendar.CalendarDay;
import app.ui.calendar.DateSortedMap;
import app.ui.calendar.SectionItemDecoration;
import app.ui.dialog.CurrentDialog;
import app.ui.dialog.DialogUtils;
import app.britelin.moremenu.MenuItemData;
import app.common.util.FileActionHelper;
import rx.schedulers.Schedulers;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class ImageTimelineFragment extends DownloadComponent
        implements TimelineAdapter.OnSelectionChangeListener, ScrollDragLayout.DragCallback, TimelineAdapter.OnItemClickListener {

    /**
     * 按年月日分组以后文件结构的数据集
     */
    public DateSortedMap<NodeModel> groupMap = new DateSortedMap<>();

    /**
     * Inflated once and kept, so onCreateView can hand back the same tree when the fragment's view
     * is recreated.
     */
    public View rootView;
    public TimelineAdapter adapter;
    /**
     * Stays null until buildGroupMap's stream emits or its error handler assigns an empty list,
     * and it is the same list object that loadLocalPages sorted.
     */
    public List<CalendarDay> pageList;
    /**
     * A day is added when loadPage starts. It leaves only when that load fails or onRefresh clears
     * the set, so the scroll listener and loadImages skip it between refreshes.
     */
    public Set<CalendarDay> pendingPages = new HashSet<>();
    public RecyclerView recyclerView;
    public ScrollDragLayout dragLayout;
    public MultiStatusView statusView;
    public SmoothRefreshLayout refreshLayout;
    /**
     * Set by onRefresh and by the retry button. Cleared in onLoadFinished and in loadImages' error
     * handler. While it is true, onRefresh ignores new pulls.
     */
    public boolean loading;
    /**
     * Holds the load subscriptions. onDestroy clears it, which unsubscribes loads still in flight
     * so their callbacks no longer touch the views.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * For a day whose server list arrives over several responses, this holds how many nodes the
     * earlier responses have already written. The entry is removed once a response reports no next
     * page.
     */
    public Map<CalendarDay, Integer> pageOffsets = new HashMap<>();
    /**
     * Turns true once the first server day list arrives. Until then, onRefresh ends at once and
     * the scroll listener loads nothing.
     */
    public boolean ready;
    /**
     * Built by setupBottomBar, which onCreateView calls before any load starts.
     */
    public FileActionController bottomBar;

    /**
     * Created in onCreate. It supplies cached days, cached images and update keys, and is written
     * back by loadImages, PageLoadUpdater and the removal paths.
     */
    public TimelineStore imageCache;
    public TitleBarLayout titleBar;
    /**
     * Read only by downloadItems, which checks each node's status with it.
     */
    public TaskFileChecker mediaTypeResolver = new TaskFileChecker(GlobalManager.getSession(), 1, 2);

    /**
     * Handler for the title bar's right button. It flips edit mode and rebinds every cell, and
     * updateTitleBar then swaps the label between choose and cancel.
     */
    public View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            adapter.toggleEditMode();
            adapter.notifyDataSetChanged();
            updateTitleBar();
        }
    };

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            // do nothing when no data in fragment
            if(groupMap.isEmpty()) {
                return;
            }
            // ready means finished first loading
            if(newState == RecyclerView.SCROLL_STATE_IDLE && ready) {
                // Example: if the first visible item is in section 3 and the last fully visible
                // one is in section 5, then range(3, 3) maps sections 3, 4 and 5 to their days.
                // Pending days are dropped and each remaining day is loaded with its cached update
                // key.
                final int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // Adapter positions become section indices here, and getGroupKey below turns each
                // index into its day.
                final int firstItem = adapter.getSectionIndex(pos);
                final int lastItem = adapter.getSectionIndex(((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition());
                Subscription subscription = Observable.range(firstItem, lastItem - firstItem + 1)
                        .map(new Func1<Integer, CalendarDay>() {
                            @Override
                            public CalendarDay call(Integer index) {
                                return adapter.getGroupKey(index);
                            }
                        })
                        .filter(new Func1<CalendarDay, Boolean>() {
                            @Override
                            public Boolean call(CalendarDay day) {
                                return !pendingPages.contains(day);
                            }
                        })
                        .subscribe(new Action1<CalendarDay>() {
                            @Override
                            public void call(CalendarDay day) {
                                // The cached key lets PageLoadFilter tell whether the server's
                                // copy of the day differs. A null key is handled there as a
                                // separate case.
                                String version = imageCache.getImageUpdateKey(day, 0);
                                loadPage(day, version);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
                subscriptions.add(subscription);
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
        }
    };

    @Override
    public void onDragStop() {
        // Releasing the drag handle loads the visible days the same way a settled scroll does.
        scrollListener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the application context rather than on getContext() itself.
        imageCache = new TimelineStore(getContext().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The existing tree is detached from its old parent and returned, because adding a view
        // that still has a parent throws IllegalStateException. None of the setup below runs a
        // second time.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragmeng_image_timeline, container, false);
        refreshLayout = (SmoothRefreshLayout) rootView.findViewById(R.id.file_refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                ImageTimelineFragment.this.onRefresh();
            }
        });

        statusView = (MultiStatusView) rootView.findViewById(R.id.file_view_mv);
        titleBar = (TitleBarLayout) rootView.findViewById(R.id.file_title_bar);
        titleBar.setTitle(getString(R.string.category_display_name_image));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // With no item animator, the frequent full rebinds in this class run without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        // The drag handle scrolls recyclerView and reports back to this fragment through
        // onDragStop and onProgressChanged.
        dragLayout = (ScrollDragLayout) rootView.findViewById(R.id.scroll_drag_layout);
        dragLayout.attachRecyclerView(recyclerView);
        dragLayout.setOnStopDragListener(this);
        // The grid has six spans, and the same layout manager is handed to TimelineAdapter. The
        // override makes default layout params fill the parent in both directions.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6) {

            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            }

        };
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TimelineAdapter(layoutManager, groupMap);
        adapter.setSelectionListener(this);
        adapter.setItemClickListener(this);
        recyclerView.addItemDecoration(new SectionItemDecoration(adapter));
        // This has to come before setAdapter, because changing stable ids once the adapter has
        // registered observers throws IllegalStateException.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // section headers and image cells
        recyclerView.getRecycledViewPool().setMaxRecycledViews(-100, 10);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 50);

        setupBottomBar();
        // The loading view stays until onLoadFinished shows content, or until loadImages shows the
        // empty or error view.
        statusView.showLoading();
        // buildGroupMap works on io and delivers its result through the main-thread scheduler.
        // That result therefore arrives after this method returns, by which time the observer
        // below is registered.
        buildGroupMap();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Every update in this class is reported with notifyDataSetChanged, and each one
                // makes the adapter recompute its positions from groupMap.
                adapter.rebuildPositions();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear unsubscribes everything added so far and leaves the composite usable.
        subscriptions.clear();
    }

    /**
     * Builds a LocalTimelineLoader over groupMap and the current selection and runs refreshItems.
     * The share action in setupBottomBar reaches this only when 100 or fewer items are selected.
     */
    public final void shareSelected() {

        LocalTimelineLoader timelineLoader = new LocalTimelineLoader(getContext(), groupMap, adapter.getSelectionManager());
        timelineLoader.refreshItems();

    }

    public final void downloadItems(final List<NodeModel> items) {
        Observable.just(items)
                .flatMap(new Func1<List<NodeModel>, Observable<Boolean>>() {

                    @Override
                    public Observable<Boolean> call(List<NodeModel> nodeModels) {
                        int downloadedPics = 0;
                        boolean ret;
                        // Example: five items, one of them a PlaceholderNode and four reporting
                        // status 10000, give 4 against a size of 5, so the download path runs.
                        // Only when every item passes does the warning toast show instead.
                        for(NodeModel node : items) {
                            if(node instanceof PlaceholderNode) {
                                continue;
                            }
                            if(mediaTypeResolver.getStatus(node) == 10000){
                                downloadedPics++;
                            }
                        }
                        ret = (downloadedPics == items.size());
                        return Observable.just(ret);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {

                    @Override
                    public void call(Boolean done) {
                        // Runs on the main thread after the status check on io, and closes the
                        // loading dialog that downloadSelected opened.
                        CurrentDialog.dismissCurrent();
                        if(done) {
                            ToastUtils.showWarningText(getContext(), "已经下载");
                        }
                        else {
                            FileActionHelper.downloadFiles(getContext(), 1, items, null, 2);
                            adapter.getSelectionManager().clearSelections();
                        }
                    }
                });
    }

    public final Observable<List<CalendarDay>> loadRemotePages() {
        Observable<List<CalendarDay>> pageList = TimelineApi.getInstance().fetchDates()
                .map(new Func1<TimelineListResponse, List<TimelineListResponse.TimelineYearEntry>>() {

                    @Override
                    public List<TimelineListResponse.TimelineYearEntry> call(TimelineListResponse timelineListResponse) {
                        // Only the years list from the first response is used.
                        return timelineListResponse.years;
                    }
                })
                .flatMap(new Func1<List<TimelineListResponse.TimelineYearEntry>, Observable<TimelineListResponse.TimelineYearEntry>>() {

                    @Override
                    public Observable<TimelineListResponse.TimelineYearEntry> call(List<TimelineListResponse.TimelineYearEntry> timelineYearEntries) {
                        return Observable.from(timelineYearEntries);
                    }
                })
                .concatMap(new Func1<TimelineListResponse.TimelineYearEntry, Observable<TimelineYearResponse>>() {

                    @Override
                    public Observable<TimelineYearResponse> call(TimelineListResponse.TimelineYearEntry timelineYearEntry) {
                        // Each year request subscribes on io by itself. concatMap waits for one
                        // year to finish before starting the next, so days come out in the
                        // server's year order, and loadImages sorts them afterwards.
                        return TimelineApi.getInstance().fetchInfo(timelineYearEntry.year).subscribeOn(Schedulers.io());
                    }
                })
                .flatMap(new Func1<TimelineYearResponse, Observable<TimelineYearResponse.TimelineDayEntry>>() {

                    @Override
                    public Observable<TimelineYearResponse.TimelineDayEntry> call(TimelineYearResponse timelineYearResponse) {
                        return Observable.from(timelineYearResponse.days);
                    }
                })
                .map(new Func1<TimelineYearResponse.TimelineDayEntry, CalendarDay>() {

                    @Override
                    public CalendarDay call(TimelineYearResponse.TimelineDayEntry timelineDayEntry) {
                        // Year, month and day arrive as strings and go through Integer.parseInt,
                        // so a non-numeric value throws NumberFormatException and fails the whole
                        // stream into loadImages' error handler. The fourth argument is the
                        // entry's count.
                        return new CalendarDay(
                                Integer.parseInt(timelineDayEntry.year),
                                Integer.parseInt(timelineDayEntry.month),
                                Integer.parseInt(timelineDayEntry.day),
                                timelineDayEntry.count);
                    }
                })
                .toList();
        // The list comes from toList, which emits only after every year request has succeeded, so
        // one failed request fails the whole list.
        return pageList;
    }

    public final void loadPage(final CalendarDay day, final String updateKey) {
        // The day is marked pending before the request, so callers skip it while it loads. Only
        // the error handler below unmarks it.
        pendingPages.add(day);
        // PageLoadFilter runs on the io thread, ahead of observeOn, and drops any response that
        // needs no merge. A dropped response is handed to PageLoadUpdater instead of reaching the
        // subscriber.
        Subscription subscription = new FileListLoader(getContext())
                .loadFileListAsync(day.year, day.month, day.day, 0, 200, updateKey)
                .filter(new PageLoadFilter(ImageTimelineFragment.this, updateKey, day))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TimelineDateResponse>() {

                    @Override
                    public void call(TimelineDateResponse response) {
                        // The day may have left groupMap while the request ran, for example
                        // through PageLoadUpdater, onPicRemove or a loadImages swap. In that case
                        // the response is discarded and the grid is simply rebound.
                        if(groupMap.get(day) == null || groupMap.get(day).isEmpty()) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        final List<NodeModel> nodes = response.nodes;
                        if(nodes == null || nodes.isEmpty()) {
                            adapter.notifyDataSetChanged();
                            return;
                        }

                        // update recyclerview and imageCache
                        if((pageOffsets.get(day) != null) || response.hasNextPage) {
                            // items deleted from last request
                            int deleted = response.fetchedCount - response.retCount;
                            // Merge path, taken when the day is already in a paged load or this
                            // response is only part of the day. The tail is trimmed so the list
                            // shrinks with the server count. Example: previousCount 12 and count 9
                            // remove the last 3 entries, lower day.type (its count) by 3 and drop their
                            // selection marks.
                            if(deleted > 0) {
                                day.type -= deleted;
                                for(int i = 0; i < deleted; i++) {
                                    int pos = groupMap.get(day).size() - 1;
                                    groupMap.get(day).remove(pos);
                                    adapter.getSelectionManager().removeSelection(day, pos);
                                }
                            }

                            // add/set new item
                            for(int i = 0; i < nodes.size(); i++) {
                                List<NodeModel> list = groupMap.get(day);
                                // Example: a day of 120 cells whose earlier response brought 50
                                // nodes with a next page has offset 50, so this response's node 0
                                // lands in cell 50. A node that would land past the list end is
                                // skipped, not appended.
                                int offset = pageOffsets.keySet().contains(day) ? pageOffsets.get(day) : 0;
                                int j = i + offset;
                                if(j >= list.size()) {
                                    continue;
                                }
                                final NodeModel oldNode = nodes.get(i);
                                list.set(j, nodes.get(i));
                                // Each written cell's selection is passed to convertSelection
                                // together with the node now stored at j.
                                adapter.getSelectionManager().convertSelection(oldNode, day, j);
                            }
                        }
                        else {
                            // fill placeholders for new day
                            day.type = nodes.size();
                            // The day's list is replaced outright, so its length matches the
                            // response size just stored in day.type, whether the placeholders
                            // numbered more or fewer.
                            groupMap.get(day).clear();
                            groupMap.get(day).addAll(nodes);
                            for(int i = 0; i < nodes.size(); i++) {
                                adapter.getSelectionManager().convertSelection(nodes.get(i), day, i);
                            }
                        }
                        adapter.notifyDataSetChanged();

                        if(response.hasNextPage) {
                            // page is not completly loaded
                            int newOffset = pageOffsets.keySet().contains(day) ? pageOffsets.get(day) + nodes.size() : nodes.size();
                            pageOffsets.put(day, newOffset);
                        }
                        else {
                            // current page is loaded, remove day after adapter is updated
                            adapter.getSelectionManager().clearIntSelections(day);
                            pageOffsets.remove(day);
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        // Unmarking the day lets a later settled scroll or loadImages request it
                        // again.
                        pendingPages.remove(day);
                        throwable.printStackTrace();
                    }
                });
        subscriptions.add(subscription);
    }

    public final void openGallery(ImageView shareView, NodeModel node, int position, int indexInPage) {
        // The gallery gets a snapshot through the static GalleryActivity.groupedData, a new
        // synchronized sorted map holding a copy of each day's list. Later edits to groupMap's
        // lists therefore don't change what the gallery sees, though the NodeModel objects
        // themselves are shared.
        GalleryActivity.groupedData  = Collections.synchronizedSortedMap(new TreeMap<CalendarDay, List<NodeModel>>());
        for (Map.Entry<CalendarDay, List<NodeModel>> entry : groupMap.entrySet()) {
            GalleryActivity.groupedData.put(entry.getKey(), new ArrayList<NodeModel>(entry.getValue()));
        }
        GalleryActivity.launchWithTransition(getActivity(), 1, node, shareView);
    }

    public final void setupBottomBar() {
        final FileActionController.ItemClickListener actionListener = new FileActionController.ItemClickListener() {

            @Override
            public void onItemClick(int id, MenuItemData data) {
                // Every action first resets the bar and flips edit mode, and only then does the
                // chosen action run.
                bottomBar.resetState();
                adapter.toggleEditMode();
                // These ids match menuIds below: 2 downloads, 4 asks to confirm a delete, and 20
                // shares.
                switch (id) {
                    case 2:
                        downloadSelected();
                        break;

                    case 4:
                        showDeleteDialog();
                        break;

                    case 20:
                        int selectedCount = adapter.getSelectionManager().getSelectionCount();
                        // Example: 101 selected items show the limit toast with that count and
                        // drop the whole selection. 100 or fewer go to shareSelected.
                        if (selectedCount > 100) {
                            ToastUtils.showSuccessText(getContext(), "单次分享不能超过100个文件，当前" + selectedCount + "个");
                            adapter.clearSelection();
                        } else {
                            shareSelected();
                        }
                        adapter.notifyDataSetChanged();
                        updateTitleBar();
                        break;
                }
            }

        };
        FileActionController.ActionListener controllerListener = new FileActionController.ActionListener() {

            @Override
            public void onStart() {
                // The selection is rebuilt and the cells rebound before the bar is shown.
                adapter.rebuildSelection();
                adapter.notifyDataSetChanged();
                bottomBar.show();
            }

            @Override
            public void onComplete() {
                // After an action completes, the bar resets, the selection is cleared and the bar
                // is shown again.
                bottomBar.resetState();
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                bottomBar.show();
            }

            @Override
            public void onCancel() {
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
            }

        };
        // getSelectedIds returns this fixed list, and the switch above handles the same three ids.
        final Integer[] menuIds = {2, 4, 20};
        FileActionController.Builder builder = new FileActionController.Builder(getActivity(), actionListener);
        builder.setSelectionSource(new FileActionController.SelectionSource() {

            @Override
            public int getSelectedCount() {
                return adapter.getSelectedCount();
            }

            @Override
            public List<Integer> getSelectedIds() {
                return Arrays.asList(menuIds);
            }

            @Override
            public int getMaxCount() {
                // The adapter's photo count serves as the maximum the bar can select.
                return adapter.getPhotoCount();
            }

        });
        builder.setActionListener(controllerListener);
        bottomBar = builder.build();
    }
    public void onRefresh() {
        // Before the first server day list arrives, a pull only closes the refresh indicator.
        if (!ready) {
            refreshLayout.refreshComplete(true);
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        // Clearing pendingPages lets loadImages and later scrolls request every day again,
        // including days that were already loaded.
        pendingPages.clear();
        loadImages();
    }

    public final void repeatUntil(final Func0<Boolean> checkFunc, final Action0 doSomething) {
        // Emits 0 and, after each completion, resubscribes one second later. observeOn moves every
        // tick to the main thread, so checkFunc reads groupMap there.
        Subscription subscription = Observable.just(0)
                .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {

                    @Override
                    public Observable<?> call(Observable<? extends Void> values) {
                        return values.delay(1L, TimeUnit.SECONDS);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(new Func1<Integer, Boolean>() {

                    @Override
                    public Boolean call(Integer integer) {
                        // takeUntil passes the first tick on which checkFunc is true and then
                        // completes, and filter drops the earlier false ticks. doSomething
                        // therefore runs at most once, on that first true tick. If the check never
                        // turns true, polling continues until onDestroy clears subscriptions.
                        return checkFunc.call();
                    }

                })
                .filter(new Func1<Integer, Boolean>() {

                    @Override
                    public Boolean call(Integer status) {
                        return checkFunc.call();
                    }

                })
                .subscribe(new Action1<Integer>() {

                    @Override
                    public void call(Integer integer) {
                        doSomething.call();
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        subscriptions.add(subscription);
    }

    /* days stored in imageCache, sorted */
    public final Observable<List<CalendarDay>> loadLocalPages() {
        // Runs on whatever scheduler the caller subscribes on, which is io in buildGroupMap. The
        // list from getTimelineDays is sorted in place.
        return Observable.just(imageCache)
                .map(new Func1<TimelineStore, List<CalendarDay>>() {

                    @Override
                    public List<CalendarDay> call(TimelineStore imageCache) {
                        return imageCache.getTimelineDays();
                    }
                })
                .doOnNext(new Action1<List<CalendarDay>>() {

                    @Override
                    public void call(List<CalendarDay> calendarDays) {
                        Collections.sort(calendarDays);
                    }
                });
    }

    /**
     * A cached day's items win and reset day.type (its count) to their size. Otherwise day.type placeholders
     * are made, so the grid has the right number of cells before loadPage runs. A count of 0 gives
     * an empty list.
     */
    public final List<NodeModel> buildPageItems(CalendarDay day) {
        List<NodeModel> items = imageCache.getDayImages(day);
        if(!items.isEmpty()) {
            day.type = items.size();
            return items;
        }

        items = new ArrayList<>();
        for(int i = 0; i < day.type; i++) {
            items.add(new PlaceholderNode());
        }
        return items;
    }

    @Override
    public void onSelectionChanged() {
        // Adapter callback: the bar resets when nothing is selected and is shown otherwise.
        if(adapter.getSelectionManager().getSelectionCount() == 0) {
            bottomBar.resetState();
        }
        else {
            bottomBar.show();
        }
    }

    public final void updateTitleBar() {
        // The right button is hidden when adapter.getItemCount() is 0. In edit mode it reads cancel and
        // pull-to-refresh is disabled. Outside edit mode both are restored.
        if (adapter.getItemCount() == 0) {
            titleBar.hideRightButton();
        } else {
            titleBar.showRightButton();
            if (adapter.isEditMode()) {
                titleBar.setRightTextWithColor(getString(R.string.cancel), 0xFF000000, editClickListener);
                refreshLayout.setEnabled(false);
            } else {
                titleBar.setRightTextWithColor(getString(R.string.choose), 0xFF000000, editClickListener);
                refreshLayout.setEnabled(true);
            }
        }
    }


    /**
     * Reads cached days off the main thread, builds each day's items, swaps them into groupMap on
     * the main thread, then starts loadImages. pageList is set here and is what loadImages diffs
     * the server days against. On an error pageList is emptied and the server load still starts.
     */
    public final void buildGroupMap() {
        loadLocalPages()
                .flatMap(new Func1<List<CalendarDay>, Observable<CalendarDay>>() {

                    @Override
                    public Observable<CalendarDay> call(List<CalendarDay> days) {
                        pageList = days;
                        return Observable.from(days);
                    }
                })
                .toMap(new Func1<CalendarDay, CalendarDay>() {

                    @Override
                    public CalendarDay call(CalendarDay day) {
                        return day;
                    }
                }, new Func1<CalendarDay, List<NodeModel>>() {

                    @Override
                    public List<NodeModel> call(CalendarDay calendarDay) {
                        // Runs on the io thread once per cached day, and may reset day.type from
                        // the cached images.
                        return buildPageItems(calendarDay);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Map<CalendarDay, List<NodeModel>>>() {

                    @Override
                    public void call(Map<CalendarDay, List<NodeModel>> integerListMap) {
                        // The map is swapped in place on the main thread, so the adapter keeps the
                        // instance it was built with.
                        groupMap.clear();
                        groupMap.putAll(integerListMap);
                    }
                })
                .subscribe(new Action1<Map<CalendarDay, List<NodeModel>>>() {

                    @Override
                    public void call(Map<CalendarDay, List<NodeModel>> imageMap) {
                        // Cached days are shown before the server load starts.
                        onLoadFinished();
                        // since data in DB (imageCache) is loaded into memory above,
                        // now update with data on server
                        loadImages();
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        pageList = new ArrayList<CalendarDay>();
                        loadImages();
                    }
                });
    }

    public final void onLoadFinished() {
        loading = false;
        // Ends any refresh indicator started by onRefresh. This is reached from buildGroupMap and
        // from both branches of loadImages' success handler.
        refreshLayout.refreshComplete(true);

        if(!groupMap.isEmpty()) {
            statusView.showContent();
            // keyAt(0) is the first day in groupMap's order, and it seeds the drag handle's date
            // label.
            final CalendarDay day = groupMap.keyAt(0);
            dragLayout.setDate(day.year, day.month, day.day);
        }
        adapter.notifyDataSetChanged();
        updateTitleBar();
        // show the drag handle only when the list can scroll
        rootView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The 500 ms delay lets the grid lay out the new data before canScrollVertically
                // is asked.
                if(recyclerView.canScrollVertically(1)) {
                    dragLayout.setVisibility(View.VISIBLE);
                }
                else {
                    dragLayout.setVisibility(View.INVISIBLE);
                }
            }
        }, 500);
    }

    public final void loadImages() {
        // The snapshot is copied on the calling thread, so the io work below reads a stable map
        // rather than groupMap itself.
        final Map<CalendarDay, List<NodeModel>> snapshot = new HashMap<CalendarDay, List<NodeModel>>(groupMap);
        Subscription subscription = loadRemotePages()
                .observeOn(Schedulers.io())
                .doOnNext(new Action1() {

                    @Override
                    public void call(Object o) {
                        // Sorts the server days in place and sets ready, which enables
                        // pull-to-refresh and loading on scroll.
                        Collections.sort((List) o);
                        ready = true;
                    }
                })
                .flatMap(new Func1<List<CalendarDay>, Observable<Map<CalendarDay, List<NodeModel>>>>() {

                    @Override
                    public Observable<Map<CalendarDay, List<NodeModel>>> call(List<CalendarDay> remoteDateList) {
                        final Map<CalendarDay, List<NodeModel>> newMap = new HashMap<CalendarDay, List<NodeModel>>();
                        // An empty server list yields an empty map, which clears groupMap and
                        // shows the empty view below.
                        if (remoteDateList.isEmpty()) {
                            return Observable.just(newMap);
                        }
                        for (Map.Entry<CalendarDay, List<NodeModel>> entry : snapshot.entrySet()) {
                            newMap.put(entry.getKey(), entry.getValue());
                        }
                        // The differ compares the cached pageList with the server days. Days in
                        // bucket 0 get items from buildPageItems and are saved. Bucket 1 days
                        // leave both the map and the cache. Bucket 2 days keep their snapshot list
                        // and are saved again. Days in no bucket keep their snapshot entry.
                        FileListDiffer differ = new FileListDiffer();
                        SparseArray<List<CalendarDay>> changes = differ.diffFileLists(pageList, remoteDateList);
                        List<CalendarDay> days = changes.get(0);
                        for (CalendarDay day : days) {
                            newMap.put(day, buildPageItems(day));
                            imageCache.saveDayRecord(day);
                        }
                        days = changes.get(1);
                        for (CalendarDay day : days) {
                            newMap.remove(day);
                            imageCache.deleteDayRecords(day);
                        }
                        days = changes.get(2);
                        for (CalendarDay day : days) {
                            newMap.put(day, snapshot.get(day));
                            imageCache.saveDayRecord(day);
                        }
                        return Observable.just(newMap);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map<CalendarDay, List<NodeModel>>>() {

                    @Override
                    public void call(Map<CalendarDay, List<NodeModel>> newMap) {
                        // Same in-place swap as in buildGroupMap, so the adapter's map instance is
                        // kept.
                        groupMap.clear();
                        groupMap.putAll(newMap);
                        if (groupMap.isEmpty()) {
                            titleBar.hideRightButton();
                            statusView.showEmptyMessage(getString(R.string.no_image_found));
                            dragLayout.setVisibility(View.INVISIBLE);
                        } else {
                            // only first 10 pages are updated by default
                            List<CalendarDay> days = new ArrayList<CalendarDay>(groupMap.keySet());
                            // Example: with 25 days, the first 10 are requested now and the other
                            // 15 wait for the scroll listener or the drag handle.
                            int endIndex = days.size() <= 10 ? days.size() : 10;
                            for (CalendarDay day : days.subList(0, endIndex)) {
                                if(pendingPages.contains(day)) {
                                    continue;
                                }
                                String version = imageCache.getImageUpdateKey(day, 0);
                                loadPage(day, version);
                            }
                        }
                        // Runs in both branches, which clears loading and the refresh indicator.
                        onLoadFinished();
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        View.OnClickListener retryListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                statusView.showLoading();
                                // The retry button sets loading itself, because it bypasses
                                // onRefresh.
                                loading = true;
                                loadImages();
                            }
                        };
                        // A server error with no photos on screen shows the error view with the
                        // server's message, or with null when that message is null or empty. With
                        // photos already shown, it only raises a toast. Any other error shows the
                        // error view with a null message.
                        if (throwable instanceof BasicServerException) {
                            String errorMsg = ((BasicServerException) throwable).getErrorMessage();
                            if (adapter.getPhotoCount() == 0) {
                                // empty view need a listener for retry loading
                                if(errorMsg == null || errorMsg.isEmpty()) {
                                    statusView.showErrorWithListener(-1, null, retryListener);
                                }
                                else {
                                    statusView.showErrorWithListener(-1, errorMsg, retryListener);
                                }
                            }
                            else {
                                ToastUtils.showErrorText(getContext(), errorMsg);
                            }
                        } else {
                            statusView.showErrorWithListener(-1, null, retryListener);
                        }
                        // Clearing loading here lets the next pull try again.
                        loading = false;
                        refreshLayout.refreshComplete(false);
                        throwable.printStackTrace();
                    }
                });
        subscriptions.add(subscription);
    }

    public final void showDeleteDialog() {
        // Confirming runs deleteSelected and closes the dialog. Cancelling does nothing, so the
        // selection stays.
        DialogUtils.showFileDeleteDialog(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
                dialog.dismiss();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * Shows a loading dialog and deletes the selection through NetworkTimelineLoader. The callback
     * returns early when getContext() is null.
     */
    public final void deleteSelected() {
        CurrentDialog.showLoading(getContext());
        NetworkTimelineLoader networkLoader = new NetworkTimelineLoader(getContext(), groupMap, adapter.getSelectionManager(), new TimelineLoader.ItemsCallback() {
            @Override
            public void onItemsReady(List<NodeModel> items) {

                // The fragment may have been detached by the time the delete finishes, and in that
                // case no view is touched.
                if (getContext() == null) {
                    return;
                }
                CurrentDialog.dismissCurrent();
                updateTitleBar();
                // The selection is copied for removeSelectedFromCache before clearSelection
                // empties it, so these two calls must stay in this order.
                SelectionStore.removeSelectedFromCache(adapter.getSelectionManager().copyStringSelections(),
                        groupMap, imageCache);
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                CurrentDialog.dismissCurrent();
                ToastUtils.showWarningText(getContext(), getContext().getResources().getString(R.string.file_delete_success));
                if (groupMap.isEmpty()) {
                    titleBar.hideRightButton();
                    statusView.showEmptyMessage(getString(R.string.no_image_found));
                    dragLayout.setVisibility(View.INVISIBLE);
                }
                // Tells other bus subscribers that nodes changed.
                RxBus.get().post("node_refresh", new Object());
            }
        });
        // The rebind and title update below run as soon as refreshItems returns, apart from the
        // callback above.
        networkLoader.refreshItems();
        adapter.notifyDataSetChanged();
        updateTitleBar();
    }

    public final void downloadSelected() {
        // The loading dialog shown here is dismissed by downloadItems after the statuses are
        // checked.
        CurrentDialog.showLoading(getContext());
        CallbackTimelineLoader offlineLoader = new CallbackTimelineLoader(getContext(), groupMap, adapter.getSelectionManager(), new TimelineLoader.ItemsCallback() {
            @Override
            public void onItemsReady(List<NodeModel> items) {
                downloadItems(items);
            }
        });
        offlineLoader.refreshItems();
        adapter.notifyDataSetChanged();
        updateTitleBar();
    }

    /**
     * Removes only the first node equal to the posted one. Returning right after l.remove ends the
     * for-each, whose next step could otherwise throw ConcurrentModificationException. When
     * day.type (its count) reaches 0, the day leaves the map through the iterator, groupMap is reindexed and
     * the day is deleted from imageCache.
     */
    @Subscribe(tags = @Tag("remove_pic"))
    public void onPicRemove(NodeModel Node) {
        Iterator iter = groupMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<CalendarDay, List<NodeModel>> entry = (Map.Entry) iter.next();
            CalendarDay e = entry.getKey();
            List<NodeModel>    l = entry.getValue();
            for (NodeModel p : l){
                if(p.equals(Node)){
                    l.remove(p);
                    // Example: a day counted 1 drops to 0 and leaves both groupMap and imageCache.
                    // A day counted 5 drops to 4 and stays.
                    if(--e.type == 0){
                        iter.remove();
                        groupMap.invalidateKeys();
                        imageCache.deleteDayRecords(e);
                    }
                    if(groupMap.isEmpty()) {
                        titleBar.hideRightButton();
                        statusView.showEmptyMessage(getString(R.string.no_image_found));
                        dragLayout.setVisibility(View.INVISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    return ;
                }
            }
        }
    }

    @Override
    public boolean interceptBackPress() {
        // In edit mode, back leaves edit mode, resets the bar, clears the selection and consumes
        // the press. Otherwise the parent class decides.
        if (adapter.isEditMode()) {
            adapter.toggleEditMode();
            bottomBar.resetState();
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            updateTitleBar();
            return true;
        }
        return super.interceptBackPress();
    }

    @Override
    public void onProgressChanged(double scrollPercentagePosition) {
        // do nothing when no data in fragment
        if(groupMap.isEmpty()) {
            return;
        }
        final int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
        if(visibleItemCount == 0) {
            return;
        }
        // Example: 20 attached children and a progress of 0.5 pick child 10. Its adapter position
        // gives the section whose day labels the handle.
        final int pos = (int) (visibleItemCount * dragLayout.getProgress());
        final View heightestItem = recyclerView.getLayoutManager().getChildAt(pos);
        int listPos = recyclerView.getChildAdapterPosition(heightestItem); // 获取到列表的位置
        // getChildAdapterPosition returns NO_POSITION (-1) for a child without a bound position,
        // and that case leaves the label unchanged.
        if(listPos >= 0) {
            int sectionPos = adapter.getSectionIndex(listPos);
            final CalendarDay day = adapter.getGroupKey(sectionPos);
            dragLayout.setDate(day.year, day.month, day.day);
        }
    }

    @Override
    public void onItemClick(final ImageView shareView, NodeModel node, final int position, final int indexInPage) {
        if(node instanceof PlaceholderNode) {
            // A placeholder has no real node yet. A loading dialog stays up while repeatUntil
            // checks once a second for loadPage to fill that cell, and then the gallery opens with
            // the node found there.
            CurrentDialog.showLoading(getContext());
            repeatUntil(new Func0<Boolean>() {

                @Override
                public Boolean call() {
                    NodeModel newNode = null;
                    try {
                        CalendarDay calendarDay = adapter.getGroupKey(position);
                        newNode = groupMap.get(calendarDay).get(indexInPage);
                    }
                    catch(IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    if(newNode == null) {
                        return false;
                    }
                    // Only a real node ends the polling.
                    return !(newNode instanceof PlaceholderNode);
                }
            }, new Action0() {

                @Override
                public void call() {
                    CurrentDialog.dismissCurrent();
                    NodeModel settleNode = null;
                    try {
                        CalendarDay calendarDay = adapter.getGroupKey(position);
                        settleNode = groupMap.get(calendarDay).get(indexInPage);
                    }
                    catch(IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    if(settleNode == null) {
                        ToastUtils.showSuccessText(getContext(), "数据错误请重试");
                        return;
                    }
                    openGallery(shareView, settleNode, position, indexInPage);
                }
            });
            return;
        }
        openGallery(shareView, node, position, indexInPage);
    }
}
