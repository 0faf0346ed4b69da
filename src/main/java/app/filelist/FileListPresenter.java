/*
 * Presents a list of items, either a cached recent list or one group's contents, and keeps the
 * view, an item store and a selection in step with loads and file actions. loadData fetches the
 * first page through loadItems, decides on a computation thread whether to replace or only update
 * the cached items, and redraws on the main thread, while loadMore appends the next page. The
 * checked items in selectedItems decide which menu ids getSelectionSource offers, and menu actions
 * go to the FileActionDelegate, whose callbacks clear the selection and then remove, patch or
 * reload items. Keys of removed items collect in selectedPaths so the shown and stored group
 * counts can be lowered, and getGroupItem drains them. Subscriptions kept in subscriptions are all
 * dropped by stop, and callbacks mostly check view.isAlive() before touching the view.
 */
package app.filelist;

import android.content.Intent;
import android.os.SystemClock;

import com.qihoo.cloudisk.App;

import app.cloud.client.feature.account.AccountManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Analytics;
import app.fileaction.handler.FileActionDelegate;
import app.file.action.FileActionController.SelectionSource;
import app.pdf.ui.RecentPresenter;
import app.pdf.ui.RecentView;
import app.pdf.ui.error.PdfException;
import app.pdf.ui.model.BaseItem;
import app.pdf.ui.model.GroupItem;
import app.pdf.ui.model.ItemStore;
import app.pdf.ui.model.ItemStoreImpl;
import app.pdf.ui.model.NodeItem;
import app.pdf.ui.model.PdfDataSource;
import app.pdf.ui.model.SelectableItem;
import app.recent.util.RecentDates;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FileListPresenter implements RecentPresenter {
    /**
     * Menu id lists returned by getSelectedIds: fileMenuIds for one selected item whose node
     * category isn't 1, multiFileMenuIds for one NodeItem whose category is 1, multiSelectMenuIds
     * for more than one item, and emptySelectionMenuIds whenever the account isn't privileged.
     */
    public static final Integer[] fileMenuIds = {
            2, 4, 5, 6,
            20,
            22
    };
    public static final Integer[] multiFileMenuIds = {
            2,
            4, 5,
            6, 23, 22
    };
    public static final Integer[] multiSelectMenuIds = {
            2,
            4,
            6,
            20, 22
    };
    public static final Integer[] emptySelectionMenuIds = {
            2, 4, 22
    };
    public RecentView view;
    public PdfDataSource loader;
    public ItemStore listModel = new ItemStoreImpl();
    public GroupItem folder;
    /**
     * Keys of items removed since the last getGroupItem call. It is a synchronized set because
     * keys are added inside Rx operators that can run off the main thread, while getGroupItem
     * reads and clears it.
     */
    public Collection<String> selectedPaths = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Items currently checked. Its size is the selection count and its content picks the menu ids.
     * Both clearSelection and cancelSelection empty it.
     */
    public Collection<BaseItem> selectedItems = new HashSet<BaseItem>();
    /**
     * Set to true by a successful action 5 or 6 and by opening a node item, reported through
     * hasChanged and never reset here.
     */
    public boolean changed = false;
    public CompositeSubscription subscriptions = new CompositeSubscription();
    public FileActionDelegate listener;
    /**
     * loadingInProgress keeps loadMore from starting overlapping page loads. refreshing blocks
     * both loadData and loadMore while a first-page reload runs.
     */
    public boolean loadingInProgress = false;
    public boolean refreshing = false;

    public FileListPresenter(RecentView view, PdfDataSource loader, GroupItem folder, FileActionDelegate listener) {
        this.view = view;
        this.loader = loader;
        this.folder = folder;
        this.listener = listener;
        listener.setListener(new FileActionDelegate.FileActionCallback() {

            @Override
            public void onStart(int action, List<NodeModel> models) {
                // Any started action ends selection mode, unmarking items and redrawing the list.
                if (view.isAlive()) {
                    cancelSelection();
                }
            }

            @Override
            public void onSuccess(int action, List<NodeModel> nodes) {
                if (!view.isAlive()) {
                    return;
                }
                // Only the selection set and menu are reset here. Cases 4 and 5 unmark items
                // themselves.
                clearSelection();
                switch (action) {
                    // Action 4 removes the returned nodes: they are wrapped as NodeItems and taken
                    // out of the store on a computation thread, then the list and count are
                    // redrawn on the main thread. For a folder count of 10, no keys already
                    // pending and three removed items, the view shows 7 while folder.getCount()
                    // stays 10 until getGroupItem runs.
                    case 4:
                        if (nodes == null) {
                            break;
                        }
                        listModel.markSelection(false);
                        Observable.from(nodes).subscribeOn(Schedulers.computation())
                                .map(new Func1<NodeModel, BaseItem>() {
                                    @Override
                                    public BaseItem call(NodeModel nodeModel) {
                                        return new NodeItem(nodeModel);
                                    }
                                }).toList().toSingle().map(new Func1<List<BaseItem>, Void>() {
                                                               @Override
                                                               public Void call(List<BaseItem> baseItems) {
                                                                   for (BaseItem item : baseItems) {
                                                                       // Keys of removed items are kept so that
                                                                       // getGroupItem and updateCount can deduct them
                                                                       // from the group count.
                                                                       selectedPaths.add(item.getKey());
                                                                       listModel.remove(item);
                                                                   }
                                                                   return null;
                                                               }
                                                           }
                        ).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                if (!view.isAlive()) {
                                    return;
                                }
                                view.setItems(listModel.getItems(), false);
                                if (folder != null) {
                                    view.updateCount(folder.getCount() - selectedPaths.size());
                                }
                                reloadIfEmpty();
                            }
                        });
                        loader.clear();
                        break;
                    // Action 6 marks the list changed and reloads without forcing, so loadData may
                    // keep the cached list if its first page is unchanged.
                    case 6:
                        changed = true;
                        loadData(false);
                        break;
                    case 5:
                        if (nodes == null) {
                            break;
                        }

                        // Several changed nodes trigger a reload. A single node is patched in
                        // place: it is looked up by its nid key, unmarked and replaced by a
                        // NodeItem built from the cached item and the new model. Nothing is
                        // patched if the key isn't in the store.
                        if (nodes.size() > 1) {
                            loadData(false);
                        } else {
                            NodeModel model = nodes.get(0);
                            NodeItem item = (NodeItem) listModel.getByKey(model.nid);
                            if (item != null) {
                                item.setSelected(false);
                                listModel.update(new NodeItem(item, model));
                            }
                        }

                        // setItems runs in both branches, without waiting for a reload started
                        // above to finish.
                        view.setItems(listModel.getItems(), false);
                        changed = true;
                        break;
                }
            }

            @Override
            public void onFailure(int action, int errorCode, String errorMessage) {
                // Shows the delegate's error message and leaves selection mode.
                if (view.isAlive()) {
                    view.showMessage(errorMessage, 2);
                    cancelSelection();
                }
            }

            @Override
            public void onCancel(int action) {
                if (view.isAlive()) {
                    cancelSelection();
                }
            }

        });
        this.view.setPresenter(this);
    }

    @Override
    public SelectionSource getSelectionSource() {
        // Each call returns a new object that reads the live selectedItems and listModel, so
        // counts are taken when asked, not when it was created.
        return new SelectionSource() {
            @Override
            public int getSelectedCount() {
                return selectedItems.size();
            }

            @Override
            public List<Integer> getSelectedIds() {
                // Accounts that aren't privileged get the same short id list whatever is selected,
                // even when nothing is.
                if (!AccountManager.getInstance().isPrivileged()) {
                    return Arrays.asList(emptySelectionMenuIds);
                }

                if (getSelectedCount() > 1) {
                    return Arrays.asList(multiSelectMenuIds);
                }
                // At this point exactly one item is selected. Only a NodeItem whose node's
                // fileCategory is 1 counts as a file, and a GroupItem or any other category gets
                // fileMenuIds.
                if (getSelectedCount() > 0) {
                    boolean isFile = false;
                    if (selectedItems.size() == 1) {
                        BaseItem selected = selectedItems.iterator().next();
                        if (selected != null && selected instanceof NodeItem) {
                            int category = ((NodeItem) selected).getNode().fileCategory;
                            isFile = category == 1;
                        }
                    }
                    return Arrays.asList(isFile ? multiFileMenuIds : fileMenuIds);
                }
                // A privileged account with nothing selected gets null rather than an empty list.
                return null;
            }

            @Override
            public int getMaxCount() {
                // The most items that can be selected is the number of items in the store.
                return listModel.size();
            }
        };
    }

    @Override
    public GroupItem getGroupItem() {
        // Pending removals are applied to the folder's stored count and selectedPaths is emptied,
        // so a second call deducts nothing more. A count of 10 with 3 pending keys becomes 7, and
        // with 12 pending it floors at 0. Without a folder, null is returned and the keys stay.
        if (folder != null) {
            // Deduct the items removed from this group since the last call
            folder.setCount(Math.max(0, folder.getCount() - selectedPaths.size()));
            selectedPaths.clear();
        }
        return folder;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Object param) {
        // Response 44 carries an updated GroupItem, which replaces the stored group and is dropped
        // if its count is now 0. A forced reload follows if the list ends up empty. Response 45
        // reloads without forcing, and otherwise request 101 forces a reload. A 44 without a
        // GroupItem or with a dead view falls through to the later checks.
        if (responseCode == 44 && param != null && param instanceof GroupItem && view.isAlive()) {
            GroupItem group = (GroupItem) param;
            listModel.update(group);
            if (group.getCount() == 0) {
                listModel.remove(group);
            }
            view.setItems(listModel.getItems(), false);
            reloadIfEmpty();
        } else if (responseCode == 45) {
            loadData(false);
        } else if (requestCode == 101) {
            loadData(true);
        }
        // The delegate also sees every result, with param passed only when it is an Intent and
        // null otherwise.
        listener.handleActivityResult(requestCode, responseCode, param instanceof Intent ? (Intent) param : null);
    }

    @Override
    public boolean hasChanged() {
        return changed;
    }

    @Override
    public void loadMore() {
        if (!loadingInProgress && !refreshing) {
            loadingInProgress = true;
            // Request the page that follows the items already in the list
            Subscription subscription = loadItems(listModel.count()).doOnNext(new Action1<List<BaseItem>>() {
                @Override
                public void call(List<BaseItem> baseItems) {
                    // Items are appended in doOnNext, before observeOn, so the store changes on
                    // whichever thread the loader emits on. The view is redrawn afterwards on the
                    // main thread.
                    listModel.addAll(baseItems);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<BaseItem>>() {
                @Override
                public void onNext(List<BaseItem> baseItems) {
                    loadingInProgress = false;
                    if (view.isAlive()) {
                        view.setItems(listModel.getItems(), false);
                        view.onVisibilityChanged(false);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadingInProgress = false;
                    if (view.isAlive()) {
                        view.showLoadMoreFailed();
                    }
                    // A PdfException also shows its message with its code appended in parentheses,
                    // in the form message(code).
                    if (e instanceof PdfException) {
                        view.showMessage(String.format(Locale.getDefault(), "%1$s(%2$d)", ((PdfException) e).getErrorMessage(), ((PdfException) e).getCode()), 2);
                    }
                }

                @Override
                public void onStart() {
                    if (view.isAlive()) {
                        view.onVisibilityChanged(true);
                    }
                }

                @Override
                public void onCompleted() {
                }
            });
            subscriptions.add(subscription);
        }
    }

    @Override
    public void loadData(boolean force) {
        // An invalid cache is cleared, and the empty list with a loading indicator is shown at
        // once, even when the guard below then skips the load.
        if (!listModel.isCacheValid()) {
            listModel.clear();

            view.setItems(listModel.getItems(), true);
            view.showLoading(false);
        }

        // No reload starts while one is running or while the view is in selection mode, so checked
        // items aren't replaced under the user.
        if (refreshing || view.isSelectionMode()) {
            return;
        }
        refreshing = true;
        // The map runs on a computation thread and emits whether the list was replaced. That flag
        // decides scrolling in onNext.
        Subscription subscription = loadItems(0).observeOn(Schedulers.computation()).map(new Func1<List<BaseItem>, Boolean>() {
            @Override
            public Boolean call(List<BaseItem> baseItems) {

                // With force true, an expired cache or an invalid one, the loaded items
                // replace everything.
                if (force || isCacheExpired() || !listModel.isCacheValid()) {
                    listModel.replaceAll(baseItems);
                    return true;
                }
                // Keep the cached list when the loaded items are an unchanged prefix of it
                if (listModel.values().size() > baseItems.size()) {
                    // Example: 50 cached items and a first page of 20 that equals the first 20
                    // cached ones. Each of the 20 is updated in place, the other 30 stay, and
                    // false is returned. A mismatch at index 5 replaces everything after indices 0
                    // to 4 were already updated.
                    Iterator<BaseItem> iterator = listModel.values().iterator();
                    for (int i1 = 0; i1 < baseItems.size() && iterator.hasNext(); i1++) {
                        BaseItem next = iterator.next();
                        if (!next.equals(baseItems.get(i1))) {
                            listModel.replaceAll(baseItems);
                            return true;
                        }
                        listModel.update(baseItems.get(i1));
                    }
                    return false;
                }

                // Reached when the cache holds no more items than the page, for example 20 cached
                // and 20 loaded, which are replaced even if equal.
                listModel.replaceAll(baseItems);
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {

            @Override
            public void onCompleted() {
                // refreshing is reset in both onCompleted and onError, so the guard in loadData is
                // lifted whichever way the load ends.
                refreshing = false;
                if (view.isAlive()) {
                    view.onLoadFinished();
                    view.onVisibilityChanged(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                refreshing = false;
                if (view.isAlive() && e instanceof PdfException) {
                    // With nothing to show, onError2 replaces the list with the error. Otherwise
                    // the list stays and only the message appears. Errors other than PdfException
                    // just end the refresh.
                    if (listModel.getItems().isEmpty()) {
                        view.onError2(((PdfException) e).getCode(), ((PdfException) e).getErrorMessage());
                    } else {
                        view.showMessage(((PdfException) e).getErrorMessage(), 2);
                    }
                    view.onVisibilityChanged(false);
                }
            }

            @Override
            public void onNext(Boolean hasChanges) {
                if (view.isAlive()) {
                    // scrollToTop only follows a replacement of the list, while setItems runs on
                    // every result.
                    if (hasChanges) {
                        view.scrollToTop();
                    }
                    view.setItems(listModel.getItems(), false);
                }
            }

            @Override
            public void onStart() {
                // The loading indicator is shown only if the view isn't already refreshing. The
                // argument tells whether items are already on screen.
                if (view.isAlive() && !view.isRefreshing()) {
                    view.showLoading(listModel.count() > 0);
                }
            }


        });
        subscriptions.add(subscription);

    }

    @Override
    public void onMenuAction(final int action) {

        if (action == 22) {
            // The selection is copied because clearSelection below empties selectedItems before
            // the asynchronous deletion reads it.
            deleteItems(new HashSet<BaseItem>(selectedItems));
        } else {
            // Other actions turn the selected items into NodeModels and hand them to the delegate,
            // whose callbacks then update the list.
            RecentDates.collectNodes(selectedItems).subscribe(new Action1<List<NodeModel>>() {
                @Override
                public void call(List<NodeModel> nodeModels) {
                    listener.handleAction(action, nodeModels, null);
                }
            });
        }
        // Runs right after the action is dispatched, in both branches.
        clearSelection();
    }

    @Override
    public void onItemClick(int position) {
        Analytics.onEvent(App.getInstance(), "recent.open.file");
        final BaseItem item = listModel.getAt(position);
        if (item instanceof NodeItem) {
            // Collects every NodeItem in the store, in list order, as NodeModels and passes them
            // with the clicked node to the view. Groups are left out of that list.
            Subscription subscription = Observable.from(listModel.getItems()).filter(RecentDates.instanceOfFilter(NodeItem.class)).cast(NodeItem.class).map(RecentDates.nodeMapper()).toList().subscribe(new Action1<List<NodeModel>>() {
                @Override
                public void call(List<NodeModel> nodeModels) {
                    view.onItemsLoaded(((NodeItem) item).getNode(), nodeModels);
                    changed = true;
                }
            });
            // A source that completed synchronously is already unsubscribed, so it isn't kept.
            if (!subscription.isUnsubscribed()) {
                subscriptions.add(subscription);
            }
        } else if (item instanceof GroupItem) {
            // Clicking a group only hands it to the view and doesn't set changed.
            view.onGroupClick((GroupItem) item);
        }
    }

    public final Observable<List<BaseItem>> loadItems(int max) {
        // Without a folder, items come from the loader's cache, otherwise from a search by the
        // folder's gid. The argument is 0 for a first page in loadData and the current item count
        // in loadMore.
        return folder == null ? loader.loadCache(max) :
            loader.search(folder.getGid(), max);
    }

    public final void clearSelection() {
        // Unlike cancelSelection, this leaves item marks and the list untouched and only empties
        // the set and refreshes the menu.
        selectedItems.clear();
        updateView();
    }

    @Override
    public void start() {
        // Loads only when the list is empty, expired or invalid, so returning to a fresh list
        // doesn't fetch it again.
        loadIfStale();
    }

    @Override
    public void stop() {
        // clear unsubscribes every tracked subscription but leaves the composite usable, so later
        // loads can add new ones after start.
        subscriptions.clear();
    }

    @Override
    public void setItemChecked(SelectableItem item, boolean selected) {
        // The selection set follows the item's state as read back after setting it, then the menu
        // is refreshed.
        item.setSelected(selected);
        if (item.isSelected()) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }
        updateView();
    }

    public final void deleteItems(Collection<BaseItem> selected) {
        // loader.filter runs on a computation thread and yields the items to take out. Their keys
        // go into selectedPaths before the main-thread subscriber removes the items from the
        // store, redraws, reloads if empty and lowers the shown count.
        Subscription subscription1 = Observable.just(selected).subscribeOn(Schedulers.computation()).flatMap(new Func1<Collection<BaseItem>, Observable<List<BaseItem>>>() {
            @Override
            public Observable<List<BaseItem>> call(Collection<BaseItem> selected) {
                return loader.filter(selected);
            }
        }).doOnNext(new Action1<List<BaseItem>>() {
            @Override
            public void call(List<BaseItem> baseItems) {
                if (baseItems != null) {
                    for (BaseItem item : baseItems) {
                        selectedPaths.add(item.getKey());
                    }
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<BaseItem>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (view.isAlive()) {
                    view.onLoadFinished();
                    view.onVisibilityChanged(false);
                }
                if (e instanceof PdfException) {
                    view.showMessage(String.format(Locale.getDefault(), "%1$s(%2$d)", ((PdfException) e).getErrorMessage(), ((PdfException) e).getCode()), 2);
                }
            }

            @Override
            public void onStart() {
                // showLoading runs on the thread that calls subscribe, before any filtering
                // starts.
                super.onStart();
                view.showLoading(true);
            }

            @Override
            public void onNext(List<BaseItem> nodeItems) {

                // A null result leaves the list unchanged, and the loading indicator shown in
                // onStart is not ended here.
                if (nodeItems != null && view.isAlive()) {
                    cancelSelection();
                    view.onLoadFinished();
                    listModel.removeAll(nodeItems);
                    view.setItems(listModel.getItems(), false);
                    view.onVisibilityChanged(false);
                    reloadIfEmpty();
                    if (folder != null) {
                        view.updateCount(folder.getCount() - selectedPaths.size());
                    }
                }
            }
        });
        subscriptions.add(subscription1);
    }

    @Override
    public void selectAll() {
        // markSelection returns the items it marked, which become the selection. The list is then
        // redrawn with its second argument true, as in cancelSelection.
        Collection<BaseItem> items = listModel.markSelection(true);
        selectedItems.addAll(items);
        view.setItems(listModel.getItems(), true);
        updateView();
    }

    // The cache expires after five minutes, or when the clock has gone backwards
    public final boolean isCacheExpired() {
        // With a folder the cache never expires. Example: a last update at 1,000,000 ms and now at
        // 1,400,000 ms gives 400,000 > 300,000, so it has expired.
        long time = SystemClock.elapsedRealtime();
        return folder != null ? false : time - listModel.getLastUpdate() > 5 * 60 * 1000 || listModel.getLastUpdate() > time;
    }

    @Override
    public void cancelSelection() {
        // Clears marks in the store as well as the selection set, then redraws and refreshes the
        // menu.
        listModel.markSelection(false);
        selectedItems.clear();
        view.setItems(listModel.getItems(), true);
        updateView();
    }

    public final void reloadIfEmpty() {
        // An empty list, for example after the last items were removed, forces a fresh load.
        if (listModel.count() <= 0) {
            loadData(true);
        }
    }

    public boolean loadIfStale() {
        // Returns true when a load was requested, even if loadData then skips it because a
        // refresh or selection is active.
        if (listModel.values().isEmpty() || isCacheExpired() || !listModel.isCacheValid()) {
            loadData(true);
            return true;
        }
        return false;
    }

    public final void updateView() {
        // Called after each change to selectedItems so the view's menu is refreshed.
        view.refreshMenu();
    }

}
