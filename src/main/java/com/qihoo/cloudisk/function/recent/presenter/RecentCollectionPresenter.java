/*
 * Drives the recent-items list either for the top-level feed (group is null) or for one group's
 * contents. An in-memory RecentItemStore is the list the view renders. loadData refetches from
 * offset 0 and then either replaces the store or merges into its head. onRefresh appends the next
 * page from the store's current size, and loadItems removes the selected items through the
 * repository. Menu actions other than 22 go to the ActionHandler, whose listener updates the store
 * and selection afterwards. Background stages run on Rx computation threads, and results are
 * observed on the Android main thread; all subscriptions sit in one CompositeSubscription that
 * destroy clears.
 */
package com.qihoo.cloudisk.function.recent.presenter;

import android.content.Intent;
import android.os.SystemClock;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.action2.ActionHandler;
import com.qihoo.cloudisk.function.filemenu.FileActionMenu;
import com.qihoo.cloudisk.function.recent.RecentContract;
import com.qihoo.cloudisk.function.recent.exception.ResponseException;
import com.qihoo.cloudisk.function.recent.functions.RecentItemFunctions;
import com.qihoo.cloudisk.function.recent.model.CheckableRecentItem;
import com.qihoo.cloudisk.function.recent.model.GroupRecentItem;
import com.qihoo.cloudisk.function.recent.model.InMemoryRecentItemStore;
import com.qihoo.cloudisk.function.recent.model.NodeRecentItem;
import com.qihoo.cloudisk.function.recent.model.RecentItem;
import com.qihoo.cloudisk.function.recent.model.RecentItemStore;
import com.qihoo.cloudisk.function.recent.model.RecentSource;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.utils.StatHelper;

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

public class RecentCollectionPresenter implements RecentContract.RecentPresenter {

  /**
   * Menu item id lists returned by getItemIds: a default set for one selected item, a variant for
   * a single selected node whose fileCategory is 1, a set for several selected items, and the only
   * set non-VIP accounts get.
   */
  private static final Integer[] TYPE_FILTERS_DEFAULT = new Integer[] {
      2, 4, 5, 6, 20, 22
  };
  private static final Integer[] FILTERS_SINGLE_FILE_CATEGORY = new Integer[] {
      2, 4, 5, 6, 23, 22
  };
  private static final Integer[] FILTERS_MULTIPLE = new Integer[] {
      2, 4, 6, 20, 22
  };
  private static final Integer[] FILTERS_NOT_VIP = new Integer[] {
      2, 4, 22
  };

  private RecentContract.RecentView view;
  private RecentSource repository;
  private ActionHandler dispatcher;

  /**
   * Holds every Rx chain started here. clear, unlike unsubscribe, leaves the composite usable, so
   * loads started after destroy can still be added.
   */
  private CompositeSubscription subscriptions = new CompositeSubscription();

  /**
   * Every showItems call is passed model.getItems(), so fetches and removals must write here to
   * become visible.
   */
  private RecentItemStore model = new InMemoryRecentItemStore();
  /**
   * Ids removed from the current group that are not yet folded into its size. The case-4 map
   * writes it on a computation thread, hence the synchronized wrapper. getGroupItem subtracts its
   * size from the group and empties it.
   */
  private Collection<String> fetchedIds = Collections.synchronizedSet(new HashSet<String>());
  private Collection<RecentItem> selectedItems = new HashSet<RecentItem>();
  /**
   * Null for the top-level list. Otherwise it switches fetchPage to the group endpoint and makes
   * isStale always false.
   */
  private GroupRecentItem group;

  /**
   * Reported by hasChanged. It is set after actions 5 and 6 succeed and whenever a file is opened,
   * and nothing here resets it.
   */
  private boolean changed = false;
  /**
   * loading guards onRefresh's page fetch and loadingMore guards loadData's full fetch. onRefresh
   * backs off when either flag is set, but loadData checks only loadingMore.
   */
  private boolean loading = false;
  private boolean loadingMore = false;

  public RecentCollectionPresenter(RecentContract.RecentView view, RecentSource repository,
      GroupRecentItem group, ActionHandler dispatcher) {
    this.view = view;
    this.repository = repository;
    this.group = group;
    this.dispatcher = dispatcher;
    this.dispatcher.setListener(new ActionHandler.Listener() {
      @Override public void onSuccess(int action, final List<NodeModel> models) {
        if (!view.isActive()) return;
        // The selection is emptied before the switch, so the early returns on null models still
        // leave no selection behind.
        clearSelection();
        switch (action) {
          case 4:
            if (models == null) return;

            // Case 4 takes the returned models out of the list. They are wrapped as
            // NodeRecentItem, counted into fetchedIds and removed from the store on a computation
            // thread, then the list and the group count are redrawn on the main thread.
            model.setAllChecked(false);
            subscriptions.add(Observable.from(models)
                .subscribeOn(Schedulers.computation())
                .map(new Func1<NodeModel, RecentItem>() {
                  @Override public RecentItem call(NodeModel nodeModel) {
                    return toRecentItem(nodeModel);
                  }

                  public RecentItem toRecentItem(NodeModel model) {
                    return new NodeRecentItem(model);
                  }
                })
                .toList()
                .toSingle()
                .map(new Func1<List<RecentItem>, Void>() {
                  @Override public Void call(List<RecentItem> items) {
                    return storeItems(items);
                  }

                  public Void storeItems(List<RecentItem> items) {
                    for (RecentItem item : items) {
                      fetchedIds.add(item.getId());
                      model.removeItem(item);
                    }
                    return null;
                  }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                  @Override public void call(Void aVoid) {
                    onItemsStored(aVoid);
                  }

                  public void onItemsStored(Void aVoid) {
                    if (!view.isActive()) return;
                    view.showItems(model.getItems(), false);
                    if (group != null) {
                      // Example: a group of 12 with 4 fetched ids shows a count of 8.
                      view.updateCount(group.getSize() - fetchedIds.size());
                    }
                    reloadIfEmpty();
                  }
                }));
            // This runs right after subscribing, before the removal chain finishes, because that
            // chain runs on another thread.
            repository.clear();
            break;
          case 5:
            if (models == null) return;
            // Several models trigger a full reload. A single model is patched in place by
            // rebuilding its item, unchecked, from the old item and the returned model; it is
            // skipped if the store no longer holds that nid.
            if (models.size() > 1) {
              loadData(false);
            } else {
              NodeModel deleted = models.get(0);
              NodeRecentItem item = (NodeRecentItem) model.getItemById(deleted.nid);
              if (item != null) {
                item.setChecked(false);
                model.updateItem(new NodeRecentItem(item, deleted));
              }
            }
            // loadData only starts an asynchronous fetch, so on the multi-model path this still
            // shows the store as it was before the reload.
            view.showItems(model.getItems(), false);
            changed = true;
            break;
          case 6:
            loadData(false);
            changed = true;
            break;
        }
      }

      @Override public void onCancel(int action) {
        if (view.isActive()) {
          cancelSelection();
        }
      }

      @Override public void onDone(int action, List<NodeModel> models) {
        if (view.isActive()) {
          cancelSelection();
        }
      }

      @Override public void onError(int action, int errno, String errmsg) {
        if (view.isActive()) {
          view.showMessage(errmsg, 2);
          cancelSelection();
        }
      }
    });

    this.view.setPresenter(this);
  }

  @Override public void start() {
    refreshIfNeeded();
  }

  /**
   * Keeps the cache and returns false when it is non-empty, fresh and owned by the current
   * account. Otherwise it forces a reload and returns true, so an empty store always reloads.
   */
  public boolean refreshIfNeeded() {
    if (!model.getAllItems().isEmpty() && !isStale() && model.isOwnedByCurrentAccount()) {
      return false;
    }
    loadData(true);
    return true;
  }

  // Only the top-level list expires: after five minutes or when the clock went backwards.
  private boolean isStale() {
    // Example: an update at 1,000,000 ms with now at 1,400,000 gives 400,000 > 300,000, so the
    // list is stale.
    long now = SystemClock.elapsedRealtime();
    return group == null
        && (now - model.getUpdateTime() > 300000L
        || model.getUpdateTime() > now);
  }

  @Override public void destroy() {
    subscriptions.clear();
  }

  /**
   * Set membership follows what item.isChecked() reports after the call, not the isChecked
   * argument.
   */
  @Override public void setItemChecked(CheckableRecentItem item, boolean isChecked) {
    item.setChecked(isChecked);
    if (item.isChecked()) {
      selectedItems.add(item);
    } else {
      selectedItems.remove(item);
    }
    notifyViewChanged();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Object result) {
    // Result code 44 with a GroupRecentItem patches that group in the store and drops it once its
    // size reaches 0. Code 45 reloads without force, and request 101 forces a reload. Result codes
    // are tested first, so request 101 returning 45 only gets the unforced reload.
    if (resultCode == 44
        && result != null && result instanceof GroupRecentItem
        && view.isActive()) {
      GroupRecentItem collectionItem = (GroupRecentItem) result;
      model.updateItem(collectionItem);
      if (collectionItem.getSize() == 0) {
        model.removeItem(collectionItem);
      }
      view.showItems(model.getItems(), false);
      reloadIfEmpty();
    } else if (resultCode == 45) {
      loadData(false);
    } else if (requestCode == 101) {
      loadData(true);
    }

    // Forwarded for every result; the Intent is null when result has any other type, such as a
    // GroupRecentItem.
    dispatcher.handleActivityResult(requestCode, resultCode,
        result instanceof Intent ? (Intent) result : null);
  }

  @Override public void selectAll() {
    selectedItems.addAll(model.setAllChecked(true));
    view.showItems(model.getItems(), true);
    notifyViewChanged();
  }

  @Override public void cancelSelection() {
    model.setAllChecked(false);
    selectedItems.clear();
    view.showItems(model.getItems(), true);
    notifyViewChanged();
  }

  /**
   * Unlike cancelSelection, this leaves the checked flags in the store and does not redraw the
   * list; only the selection set and the menu are reset.
   */
  private void clearSelection() {
    selectedItems.clear();
    notifyViewChanged();
  }

  private void notifyViewChanged() {
    view.refreshMenu();
  }

  /**
   * Sends the items to repository.removeItems on a computation thread. The list it emits is
   * recorded in fetchedIds and then removed from the store on the main thread. A null list only
   * hides the loading indicator.
   */
  private void loadItems(Collection<RecentItem> items) {
    Subscription subscription = Observable.just(items)
        .subscribeOn(Schedulers.computation())
        .flatMap(new Func1<Collection<RecentItem>, Observable<List<RecentItem>>>() {
          @Override public Observable<List<RecentItem>> call(Collection<RecentItem> items) {
            return removeFromRepository(items);
          }

          public Observable<List<RecentItem>> removeFromRepository(Collection<RecentItem> items) {
            return repository.removeItems(items);
          }
        })
        .doOnNext(new Action1<List<RecentItem>>() {
          @Override public void call(List<RecentItem> removedItems) {
            collectIds(removedItems);
          }

          public void collectIds(List<RecentItem> removedItems) {
            if (removedItems == null) return;
            for (RecentItem item : removedItems) {
              fetchedIds.add(item.getId());
            }
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<RecentItem>>() {

          @Override public void onStart() {
            super.onStart();
            view.setLoading(true);
          }

          @Override public void onNext(List<RecentItem> removedItems) {
            onItemsLoaded(removedItems);
          }

          public void onItemsLoaded(List<RecentItem> removedItems) {
            if (!view.isActive()) return;
            if (removedItems == null) {
              view.hideLoading();
              return;
            }
            cancelSelection();
            view.hideLoading();
            model.removeItems(removedItems);
            view.showItems(model.getItems(), false);
            view.setEmptyState(false);
            // Example: inside a group of 10, removing 3 items shows a count of 7. If the removal
            // empties the store, reloadIfEmpty forces a refetch.
            reloadIfEmpty();
            if (group != null) {
              view.updateCount(group.getSize() - fetchedIds.size());
            }
          }

          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable throwable) {
            if (view.isActive()) {
              view.hideLoading();
              view.setEmptyState(false);
            }

            if (throwable instanceof ResponseException) {
              // Example: a ResponseException with message Fail and code 5 is shown as Fail(5).
              view.showMessage(
                  String.format(Locale.getDefault(), "%1$s(%2$d)", ((ResponseException) throwable).getMsg(),
                                ((ResponseException) throwable).getCode()), 2);
            }
          }
        });
    subscriptions.add(subscription);
  }

  @Override public void onRefresh() {
    // Refuses while either fetch is in flight, so no page is appended while loadData may be
    // replacing the store.
    if (this.loading || this.loadingMore) return;
    this.loading = true;
    // The offset is the store's size, so with 20 cached items the next page starts at 20. Items
    // are appended in doOnNext, before the main-thread hop.
    Subscription subscription = fetchPage(model.size())
        .doOnNext(new Action1<List<RecentItem>>() {
          @Override public void call(List<RecentItem> items) {
            addFetchedItems(items);
          }

          public void addFetchedItems(List<RecentItem> items) {
            model.addItems(items);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<RecentItem>>() {

          @Override public void onStart() {
            if (view.isActive()) {
              view.setEmptyState(true);
            }
          }

          @Override public void onNext(List<RecentItem> items) {
            onPageLoaded(items);
          }

          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable error) {
            // loading is reset in onNext and onError, not in onCompleted.
            loading = false;
            if (view.isActive()) {
              view.showRetry();
            }
            if (error instanceof ResponseException) {
              view.showMessage(String
                                   .format(Locale.getDefault(), "%1$s(%2$d)", ((ResponseException) error).getMsg(),
                                           ((ResponseException) error).getCode()),
                                      2);
            }
          }

          public void onPageLoaded(List<RecentItem> items) {
            loading = false;
            if (view.isActive()) {
              view.showItems(model.getItems(), false);
              view.setEmptyState(false);
            }
          }
        });
    subscriptions.add(subscription);
  }

  @Override public void loadData(final boolean force) {
    // A store left by another account is cleared and shown empty even when the guard below then
    // skips the fetch.
    if (!model.isOwnedByCurrentAccount()) {
      model.clear();
      view.showItems(model.getItems(), true);
      view.setLoading(false);
    }

    // Skipped while another full load runs or the view is editing, so the list is not replaced
    // during editing.
    if (this.loadingMore || view.isEditing()) return;
    this.loadingMore = true;

    Subscription subscription = fetchPage(0 /* call refresh api anyway */)
        .observeOn(Schedulers.computation())
        .map(new Func1<List<RecentItem>, Boolean>() {
          @Override public Boolean call(List<RecentItem> items) {
            return computeRefresh(items);
          }

          // Replaces the cached list unless the fetched page matches its head item by item.
          public Boolean computeRefresh(List<RecentItem> items) {
            if (force || isStale() || !model.isOwnedByCurrentAccount()) {
              model.replaceItems(items);
              return true;
            } else {
              int size = model.getAllItems().size();
              if (size > items.size()) {
                Iterator<RecentItem> iterator = model.getAllItems().iterator();
                int i = 0;
                while (i < items.size() && iterator.hasNext()) {
                  if (iterator.next().equals(items.get(i))) {
                    model.updateItem(items.get(i));
                    ++i;
                  } else {
                    model.replaceItems(items);
                    return true;
                  }
                }
                return false;
              } else {
                model.replaceItems(items);
                return true;
              }
            }
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Boolean>() {

          @Override public void onStart() {
            // Loading is shown only when the view is active and isAlive is false, passing whether
            // the store already holds items.
            if (view.isActive() && !view.isAlive()) {
              view.setLoading(model.size() > 0);
            }
          }

          @Override public void onCompleted() {
            // Reset in both onCompleted and onError, so a failed load does not block later ones.
            loadingMore = false;
            if (view.isActive()) {
              view.hideLoading();
              view.setEmptyState(false);
            }
          }

          @Override public void onError(Throwable error) {
            loadingMore = false;
            // Only ResponseException is surfaced: as a full error state when the store is empty,
            // otherwise as a short message over the existing list.
            if (!view.isActive() || !(error instanceof ResponseException)) {
              return;
            }

            if (model.getItems().isEmpty()) {
              view.showError(((ResponseException) error).getCode(), ((ResponseException) error).getMsg());
            } else {
              view.showMessage(((ResponseException) error).getMsg(), 2);
            }
            view.setEmptyState(false);
          }

          @Override public void onNext(Boolean shouldRefresh) {
            showRefreshResult(shouldRefresh);
          }

          public void showRefreshResult(Boolean shouldRefresh) {
            if (view.isActive()) {
              if (shouldRefresh) {
                view.showContent();
              }
              view.showItems(model.getItems(), false);
            }
          }
        });
    subscriptions.add(subscription);
  }

  @Override public void onItemClick(final int position) {
    StatHelper.recordEvent(App.getInstance(), "recent.open.file");
    final RecentItem item = model.getItemAt(position);
    // A node opens together with every node model currently displayed, in display order with
    // groups skipped. A group goes to openGroup, and any other item type does nothing.
    if (item instanceof NodeRecentItem) {
      Subscription subscription = Observable
          .from(model.getItems())
          .filter(RecentItemFunctions.classFilter(NodeRecentItem.class))
          .cast(NodeRecentItem.class)
          .map(RecentItemFunctions.nodeModelMapper())
          .toList()
          .subscribe(new Action1<List<NodeModel>>() {
            @Override public void call(List<NodeModel> models) {
              openFileList(models);
            }

            public void openFileList(List<NodeModel> models) {
              view.openFile(((NodeRecentItem) item).getNodeModel(), models);
              changed = true;
            }
          });
      // Observable.from over an in-memory list without a scheduler completes inside subscribe, so
      // the subscription is kept only if it is still running.
      if (!subscription.isUnsubscribed()) {
        subscriptions.add(subscription);
      }
    } else if (item instanceof GroupRecentItem) {
      view.openGroup((GroupRecentItem) item);
    }
  }

  @Override public void onMenuAction(final int action) {
    // The copy matters because clearSelection below empties selectedItems while the loadItems
    // chain still holds the collection. Other actions hand the selected nodes' models to the
    // ActionHandler.
    if (action == 22) {
      loadItems(new HashSet<RecentItem>(selectedItems));
    } else {
      RecentItemFunctions.collectNodeModels(selectedItems).subscribe(new Action1<List<NodeModel>>() {
        @Override public void call(List<NodeModel> models) {
          dispatchSelection(models);
        }

        public void dispatchSelection(List<NodeModel> models) {
          dispatcher.handle(action, models, null);
        }
      });
    }
    clearSelection();
  }

  @Override public boolean hasChanged() {
    return changed;
  }

  /**
   * getTotalCount counts the checkable items in the store (getCheckedCount counts those, not the
   * checked ones). Non-VIP users always get FILTERS_NOT_VIP; VIP users with nothing selected get
   * null.
   */
  @Override public FileActionMenu.SelectionSource getAdapterState() {
    // The returned object reads selectedItems and the store on every call, so it reflects the
    // selection at the moment the menu asks.
    return new FileActionMenu.SelectionSource() {
      @Override public int getSelectedCount() {
        return selectedItems.size();
      }

      @Override public int getTotalCount() {
        return model.getCheckedCount();
      }

      @Override public List<Integer> getItemIds() {
        if (!AccountManager.getInstance().isVip()) {
          return Arrays.asList(FILTERS_NOT_VIP);
        } else {
          // Example for a VIP: three selected items give FILTERS_MULTIPLE, one selected node with
          // fileCategory 1 gives FILTERS_SINGLE_FILE_CATEGORY, and one selected group gives
          // TYPE_FILTERS_DEFAULT.
          if (getSelectedCount() > 1) {
            return Arrays.asList(FILTERS_MULTIPLE);
          } else if (getSelectedCount() > 0) {
            boolean singleFileCategory = false;
            if (selectedItems.size() == 1) {
              RecentItem item = selectedItems.iterator().next();
              if (item != null && item instanceof NodeRecentItem) {
                singleFileCategory = ((NodeRecentItem) item).getNodeModel().fileCategory == 1;
              }
            }
            return Arrays.asList(singleFileCategory ? FILTERS_SINGLE_FILE_CATEGORY : TYPE_FILTERS_DEFAULT);
          }
          return null;
        }
      }
    };
  }

  @Override public GroupRecentItem getGroupItem() {
    // Folds fetchedIds into the group's size, clamped at 0, and clears it so a second call does
    // not subtract again. Example: size 10 with 3 fetched ids becomes 7 and stays 7 on the next
    // call.
    if (group != null) {
      group.setSize(Math.max(0, group.getSize() - fetchedIds.size()));
      fetchedIds.clear();
    }
    return group;
  }

  /**
   * loadData and onRefresh both fetch through here, so the group field alone decides which
   * endpoint backs the list.
   */
  private Observable<List<RecentItem>> fetchPage(int offset) {
    return group == null
        ? repository.loadItems(offset)
        : repository.loadNodeItems(group.getGroupId(), offset);
  }

  /**
   * Forces a full reload once the store is empty, for example after the last shown item is
   * removed.
   */
  private void reloadIfEmpty() {
    if (model.size() <= 0) {
      loadData(true);
    }
  }
}
