/*
 * Lists recent files, or the items of one group when a GroupItem arrives in the arguments, as the
 * view of the presenter passed to setPresenter. onCreate builds the presenter; onViewCreated
 * builds the adapter, the paging helper, the file action menu and the listeners, which later
 * callbacks use without null checks, so they need that method to have run. The presenter drives
 * the screen through showLoading, setItems, onLoadFinished and onError2, while pull-to-refresh,
 * load more, a queued upload and a tap on the empty view ask it for data again. Selection mode is
 * tied to the action menu being shown.
 */
package app.recent.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.recent.RecentCollectionActivity;
import com.qihoo.cloudisk.function.recent.view.RecentNodeViewHolder;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.britelin.moremenu.MenuItemData;
import app.common.recycler.PagedRecyclerHelper;
import app.fileaction.FileActionFactory;
import app.file.action.FileActionController;
import app.mvp.status.MvpFragment;
import d.j.c.n.l.preview.PreviewLauncher;
import app.pdf.ui.RecentPresenter;
import app.pdf.ui.RecentView;
import app.pdf.ui.model.BaseItem;
import app.pdf.ui.model.CachedTrendsSource;
import app.pdf.ui.model.GroupItem;
import app.pdf.ui.model.ItemRepository;
import app.pdf.ui.model.NodeItem;
import app.pdf.ui.model.SelectableItem;
import app.pdf.ui.model.TimeHeaderItem;
import app.pdf.ui.model.TrendsRemoteSource;
import app.filelist.FileListPresenter;
import app.common.dialog.ToastUtils;
import app.cloud.upload.UploadQueue;
import upload.listener.QueueListener;
import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecentFragment extends MvpFragment<RecentPresenter>
    implements RecentView {
  public RecyclerView recyclerView;
  public RecentAdapter recentAdapter;
  public SmoothRefreshLayout refreshLayout;
  public MultiStatusView statusView;
  public PagedRecyclerHelper listAdapter;
  public FileActionController moreMenus;
  public RecentPresenter presenter3;
  public TitleBarLayout titleBar;
  public PreviewLauncher navigator;
  /**
   * Lives for the fragment, not its view: created in onCreate and stopped in onDestroy.
   */
  public DelayedCheckHelper checkHelper;

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Result code 44 is the one interceptBackPress sets together with the group extra. Other
    // codes pass the Intent itself on.
    Object result = resultCode == 44 ? data
        .getSerializableExtra("extras.group_recent_item") : data;

    presenter3.onActivityResult(requestCode, resultCode, result);
  }

  @Override public void updateCount(final int count) {
    titleBar.setTitle(getString(R.string.recent_collection_name, count));
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    checkHelper = new DelayedCheckHelper(getActivity(), false);

    navigator = new PreviewLauncher(getCollectionType());

    Bundle args = getArguments();
    GroupItem group = null;
    if (args != null) {
      // A missing or wrongly typed argument leaves group null; the cast failure is caught and only
      // printed.
      try {
        group = (GroupItem) args.getSerializable("extras.group_recent_item");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // No reference is kept here; presenter3 is assigned only when setPresenter is called.
    new FileListPresenter(this,
        new CachedTrendsSource(ItemRepository.getInstance(), new TrendsRemoteSource()),
        group, FileActionFactory.createForFragment(this, getCollectionType()));
  }

  @Override public void refreshMenu() {
    moreMenus.show();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    View itemView = inflater.inflate(R.layout.fragment_recent, container, false);
    recyclerView = itemView.findViewById(R.id.file_view_rv);
    refreshLayout = itemView.findViewById(R.id.smoothRefreshLayout);
    statusView = itemView.findViewById(R.id.file_view_mv);
    titleBar = itemView.findViewById(R.id.recent_group_title_bar);
    return itemView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Marks the helper destroyed so a pending delayed check shows no dialog after the fragment is
    // gone.
    checkHelper.onDestroy();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Pairs with addListener in onViewCreated; both use the same transferListener instance.
    GlobalManager.getInstance().getNetworkTaskByType(1)
        .removeQueueListener(transferListener);
  }

  @Override public void onLoadFinished() {
    // The adapter's list, not the presenter's, decides between the empty and content states.
    if (recentAdapter.getItems2().isEmpty()) {
      statusView.showEmpty();
    } else {
      statusView.showContent();
    }
    setRefreshEnabled(true);
    refreshLayout.refreshComplete();
    // Pairs with schedule in showLoading: drops a pending dialog post, or dismisses the dialog if
    // it already appeared.
    checkHelper.cancel();
  }

  @Override
  public boolean isSelectionMode() {
    return moreMenus.isShowing();
  }

  @Override public void onItemsLoaded(NodeModel current, List<NodeModel> list) {
    navigator.startFromFragment(this, current, list);
  }

  @Override
  public boolean interceptBackPress() {
    // A shown action menu takes the back press first; leaving selection consumes it without
    // finishing the activity.
    if (moreMenus != null && moreMenus.onBackPressed()) {
      presenter3.cancelSelection();

      return true;
    }

    // Result 45 is set when presenter3.hasChanged() is true. Otherwise 44 carries the group under
    // the same extra key that onActivityResult reads. With no group, finish runs without any result set.
    if (getActivity() instanceof RecentCollectionActivity) {
      if (presenter3.hasChanged()) {
        getActivity().setResult(45);
      } else {
        GroupItem group = presenter3.getGroupItem();
        if (group != null) {
          Intent intent = new Intent();
          intent.putExtra("extras.group_recent_item", group);
          getActivity().setResult(44, intent);
        }
      }

      getActivity().finish();
    }

    return super.interceptBackPress();
  }

  @Override
  public void onStart() {
    super.onStart();
    presenter3.start();
  }

  @Override
  public void onStop() {
    super.onStop();
    presenter3.stop();
  }

  @Override public void showMessage(final String message, int type) {
    ToastUtils.showWithType(getContext(), message, type);
  }

  @Override public void onGroupClick(GroupItem group) {
    RecentCollectionActivity.launchForResult(RecentFragment.this, 43, group);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    titleBar.setOnBackListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        interceptBackPress();
      }
    });

    // presenter3 must already be set here, since getGroupItem and getSelectionSource are called
    // without a null check. With no group, a bold custom title replaces the back button; with a
    // group, the title shows its count.
    if (presenter3.getGroupItem() == null) {
      titleBar.hideBackButton();
      titleBar.setBackgroundColor(Color.parseColor("#F7F8FC"));
      TextView titleView = new TextView(view.getContext(), null);
      titleView.setText("最近");
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      titleView.setTypeface(null, Typeface.BOLD);

      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.gravity = Gravity.CENTER;
      titleView.setLayoutParams(lp);
      titleBar.setLeftView(titleView);
    } else {
      titleBar.setTitle(
          getString(R.string.recent_collection_name, presenter3.getGroupItem().getCount()));
    }
    recentAdapter =
        new RecentAdapter(getActivity(), new OnItemCheckedListener<SelectableItem>() {
          @Override public void onCheckedChanged(SelectableItem selectable, boolean flag) {
            if (hasPresenter()) {
              presenter3.setItemChecked(selectable, flag);
            }
          }
        }, new RecentAdapter.OnItemClickListener() {
          @Override public void onItemClick(View v, BaseItem item, int position) {
            // Header rows take no action.
            if (item instanceof TimeHeaderItem) return;
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(v);
            // In selection mode a node row toggles its checkbox instead of opening; other item
            // types fall through to the presenter.
            if (moreMenus.isShowing() && item instanceof NodeItem) {
              if (viewHolder instanceof RecentNodeViewHolder) {
                ((RecentNodeViewHolder) viewHolder).flipCheckBox();
              }
            } else {
              // The position comes from the holder rather than the bound value, and NO_POSITION,
              // meaning the holder has no current adapter position, is skipped.
              int pos = viewHolder.getAdapterPosition();
              if (pos != RecyclerView.NO_POSITION) {
                presenter3.onItemClick(pos);
              }
            }
          }
        });

    final RecentPagedRecyclerHelper.Builder helperBuilder = new RecentPagedRecyclerHelper.Builder();
    helperBuilder.setRecyclerView(recyclerView);
    helperBuilder.setDataAdapter(recentAdapter);
    helperBuilder.enablePaging();

    helperBuilder.setLoadMoreListener(new PagedRecyclerHelper.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        if (hasPresenter()) presenter3.loadMore();
      }
    });

    helperBuilder.setPreloadThreshold(20);
    // build returns a RecentPagedRecyclerHelper, which wraps recentAdapter in a
    // RecentWrapperAdapter.
    listAdapter = helperBuilder.build(getActivity());

    final FileActionController.Builder menuBuilder =
        new FileActionController.Builder(getActivity(), itemClickListener);
    menuBuilder.setActionListener(menuListener);
    menuBuilder.setSelectionSource(presenter3.getSelectionSource());
    // refreshMenu, isSelectionMode and the row click handler rely on moreMenus being built here.
    moreMenus = menuBuilder.build();

    statusView.getEmptyView().setOnClickListener(emptyClickListener);

    // Matched by removeQueueListener in onDestroyView, so each created view registers once.
    GlobalManager.getInstance().getNetworkTaskByType(1)
        .addQueueListener(transferListener);

    refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
      @Override
      public void onRefreshing() {
        // Pull-to-refresh, the empty or error view and a queued upload all call loadData(true).
        if (hasPresenter()) presenter3.loadData(true);
      }
    });
  }

  /**
   * onStart selects every item, and both onComplete and onCancel leave selection mode, so each
   * menu session ends with the selection cleared.
   */
  public final FileActionController.ActionListener menuListener = new FileActionController.ActionListener() {
    @Override public void onStart() {
      if (hasPresenter()) {
        presenter3.selectAll();
      }
    }

    @Override public void onComplete() {
      if (hasPresenter()) {
        presenter3.cancelSelection();
      }
    }

    @Override public void onCancel() {
      if (hasPresenter()) {
        presenter3.cancelSelection();
      }
    }
  };

  public final View.OnClickListener emptyClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (hasPresenter()) {
        presenter3.loadData(true);
      }
    }
  };

  /**
   * With isCache true the loading dialog is deferred through checkHelper and appears only if
   * loading lasts past one second; otherwise the status view shows its loading state at once.
   * Either way pull-to-refresh stays off until the load ends.
   */
  @Override public void showLoading(boolean isCache) {
    if (isCache) {
      checkHelper.schedule();
    } else {
      statusView.showLoading();
    }
    setRefreshEnabled(false);
  }

  public final FileActionController.ItemClickListener itemClickListener =
      new FileActionController.ItemClickListener() {
        @Override public void onItemClick(int position, MenuItemData item) {
          if (hasPresenter()) {
            presenter3.onMenuAction(position);
          }
        }
      };

  @Override public void setItems(final List<BaseItem> list, boolean initialize) {

    // Three cases: a null or empty list clears the adapter and shows the empty state; an empty
    // adapter or initialize true replaces the rows directly; otherwise the old and new lists are
    // diffed off the main thread.
    if (list == null || list.size() == 0) {
      statusView.showEmpty();
      recentAdapter.setItems(Collections.<BaseItem>emptyList());

      listAdapter.checkLoadMore();
      setRefreshEnabled(false);
    } else if (recentAdapter.getItems2().isEmpty() || initialize) {
      // The copy keeps items2 from changing when the caller later edits list, so it stays a stable
      // old side for the next diff.
      recentAdapter.setItems(Collections.unmodifiableList(new ArrayList<>(list)));
      listAdapter.checkLoadMore();
      statusView.showContent();
      setRefreshEnabled(true);
    } else {
      // calculateDiff runs on the computation scheduler with move detection off, and
      // FileDiffCallback decides item identity.
      Single.just(Pair.create(recentAdapter.getItems2(), list))
          .observeOn(Schedulers.computation())
          .map(
              new Func1<Pair<List<BaseItem>, List<BaseItem>>,
                  Pair<DiffUtil.DiffResult, List<BaseItem>>>() {
                @Override
                public Pair<DiffUtil.DiffResult, List<BaseItem>> call(
                    final Pair<List<BaseItem>, List<BaseItem>> pair) {
                  return Pair
                      .create(DiffUtil.calculateDiff(
                          new FileDiffCallback(pair.first,
                              pair.second), false), pair.second);
                }
              })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              new SingleSubscriber<Pair<DiffUtil.DiffResult, List<BaseItem>>>() {
                @Override
                public void onSuccess(final Pair<DiffUtil.DiffResult, List<BaseItem>> pair) {
                  // The result arrives later on the main thread, when the view may be gone, so
                  // every view access waits on isAlive.
                  if (isAlive()) {
                    recentAdapter.setItems(
                        Collections.unmodifiableList(new ArrayList<>(pair.second)));
                    // The new list is installed before dispatching so the adapter's counts match
                    // the new side of the diff.
                    pair.first.dispatchUpdatesTo(recentAdapter);
                    statusView.showContent();
                    setRefreshEnabled(true);
                  }
                }

                @Override
                public void onError(Throwable error) {
                  // A failed diff leaves the current rows and status unchanged.
                  error.printStackTrace();
                }
              });
    }
  }

  @Override public boolean isAlive() {
    // All three are checked because the view can be gone while the fragment is still added.
    return isAdded() && getActivity() != null && getView() != null;
  }

  public void stopRefreshing() {
    refreshLayout.autoRefresh();
  }

  @Override public void showLoadMoreFailed() {
    listAdapter.onFailed();
  }

  public final boolean hasPresenter() {
    return presenter3 != null;
  }

  public void loadData() {
    presenter3.loadData(true);
  }

  @Override
  public void setPresenter(RecentPresenter p) {
    presenter3 = p;
  }

  @Override public void onVisibilityChanged(boolean isVisible) {
    if (isVisible) {
      listAdapter.hideLoading();
    } else {
      listAdapter.hideLoading();
      listAdapter.showLoading();
    }
  }

  /**
   * 刷新控制
   *
   * @param enabled true:可刷新，false:不可刷新
   */
  public final void setRefreshEnabled(boolean enabled) {
    refreshLayout.setEnabled(enabled);
  }

  /**
   * Dismissing the more-menus dialog posts this event and ends selection.
   */
  @Subscribe(
      tags = { @Tag("TAG_MORE_MENUS_DIALOG_DISMISS")
      }
  ) public void onMoreMenusDialogDismiss(String result) {
    presenter3.cancelSelection();
  }

  /**
   * Showing the more-menus dialog resets the action controller's state.
   */
  @Subscribe(
      tags = { @Tag("TAG_SHOW_MORE_MENUS_DIALOG")
      }
  ) public void onShowMoreMenusDialog(String result) {
    moreMenus.resetState();
  }

  @Override public void onError2(int code, String cause) {
    // For example cause "Timeout" with code 500 shows "Timeout(500)"; tapping the error retries
    // through emptyClickListener.
    statusView.showErrorWithClick(String.format(Locale.getDefault(), "%s(%d)",
        cause, code), emptyClickListener);
    // Refresh stays off after an error until a later content load or onLoadFinished turns it back
    // on.
    setRefreshEnabled(false);
  }

  @Override public boolean isRefreshing() {
    return refreshLayout.isRefreshing();
  }

  @Override public void scrollToTop() {
    listAdapter.scrollToTop();
  }

  /**
   * Registered in onViewCreated and removed in onDestroyView. presenter3 is used without a null check. Only queued
   * uploads trigger a reload; stop and complete are ignored.
   */
  public final QueueListener transferListener = new QueueListener() {
    @Override
    public void onQueued(final UploadQueue node2) {
      presenter3.loadData(true);
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onCompleted() {

    }
  };

  public int getCollectionType() {
    return 1;
  }
}
