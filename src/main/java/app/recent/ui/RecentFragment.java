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
import app.mvp.status.BasePresenter;
import d.j.c.n.l.preview.PreviewLauncher;
import app.pdf.ui.DocumentView;
import app.pdf.ui.PdfPresenter;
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

import me.dkzwm.widget.srl.SmoothRefreshLayout;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Recent files screen. It shows either the top-level recent list or the items of one group.
 */
public class RecentFragment extends BasePresenter<DocumentView>
    implements PdfPresenter {
  public RecyclerView recyclerView;
  public RecentAdapter recentAdapter;
  public SmoothRefreshLayout refreshLayout;
  public MultiStatusView statusView;
  public PagedRecyclerHelper listAdapter;
  public FileActionController moreMenus;
  public DocumentView presenter3;
  public TitleBarLayout titleBar;
  public PreviewLauncher navigator;
  public DelayedCheckHelper checkHelper;

  @Override public void A2(int requestCode, int resultCode, Intent data) {
    super.A2(requestCode, resultCode, data);

    // Result code 44 is the one isDelayedStartEnabled sets together with the group extra. Other
    // codes pass the Intent itself on.
    Object result = resultCode == 44 ? data
        .getSerializableExtra("extras.group_recent_item") : data;

    presenter3.onItemChanged(requestCode, resultCode, result);
  }

  @Override public void onPageSelected(final int position) {
    titleBar.setTitle(i2(R.string.recent_collection_name, position));
  }

  @Override
  public void F2(final Bundle savedInstanceState) {
    super.F2(savedInstanceState);

    // showAlways false is handed on to CurrentDialog.showLoadingDialog.
    checkHelper = new DelayedCheckHelper(I1(), false);

    navigator = new PreviewLauncher(getCollectionType());

    Bundle args = N1();
    GroupItem group = null;
    if (args != null) {
      // A failed cast leaves group null, the same as having no group argument.
      try {
        group = (GroupItem) args.getSerializable("extras.group_recent_item");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // The presenter is not stored here; presenter3 is only assigned through setPresenter.
    new FileListPresenter(this,
        new CachedTrendsSource(ItemRepository.getInstance(), new TrendsRemoteSource()),
        group, FileActionFactory.createForFragment(this, getCollectionType()));
  }

  @Override public void onRefresh() {
    moreMenus.show();
  }

  @Override
  public View J2(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    View itemView = inflater.inflate(R.layout.fragment_recent, container, false);
    recyclerView = itemView.findViewById(R.id.file_view_rv);
    refreshLayout = itemView.findViewById(R.id.smoothRefreshLayout);
    statusView = itemView.findViewById(R.id.file_view_mv);
    titleBar = itemView.findViewById(R.id.recent_group_title_bar);
    return itemView;
  }

  @Override
  public void K2() {
    super.K2();
    // Removes any pending delayed check so it cannot fire afterwards.
    checkHelper.onDestroy();
  }

  @Override public void M2() {
    super.M2();
    // Pairs with addListener in d3; both use the same transferListener instance.
    GlobalManager.getInstance().getNetworkTaskByType(1)
        .removeListener(transferListener);
  }

  /**
   * Ends a load. It picks the empty or content state from what the adapter holds, re-enables
   * refresh and drops the delayed loading dialog.
   */
  @Override public void onDetach() {
    if (recentAdapter.getItems2().isEmpty()) {
      statusView.showEmpty();
    } else {
      statusView.showContent();
    }
    setRefreshEnabled(true);
    refreshLayout.W0();
    checkHelper.cancel();
  }

  @Override
  public boolean isSelectionMode() {
    return moreMenus.isShowing();
  }

  @Override public void onItemsLoaded(NodeModel current, List<NodeModel> list) {
    navigator.openPreview(this, current, list);
  }

  @Override
  public boolean isDelayedStartEnabled() {
    // An open selection menu takes the back action first.
    if (moreMenus != null && moreMenus.onBackPressed()) {
      presenter3.showError();

      return true;
    }

    // Result 45 is set when presenter3.isEmpty2() is true. Otherwise 44 carries the group under
    // the same extra key that A2 reads. With no group, finish runs without any result set.
    if (I1() instanceof RecentCollectionActivity) {
      if (presenter3.isEmpty2()) {
        I1().setResult(45);
      } else {
        GroupItem group = presenter3.getPageGroup();
        if (group != null) {
          Intent intent = new Intent();
          intent.putExtra("extras.group_recent_item", group);
          I1().setResult(44, intent);
        }
      }

      I1().finish();
    }

    return super.isDelayedStartEnabled();
  }

  @Override
  public void b3() {
    super.b3();
    presenter3.start();
  }

  @Override
  public void c3() {
    super.c3();
    presenter3.stop();
  }

  @Override public void onSearch(final String query, int amount) {
    ToastUtils.showWithType(P1(), query, amount);
  }

  @Override public void onGroupClick(GroupItem group) {
    RecentCollectionActivity.launchForResult(RecentFragment.this, 43, group);
  }

  @Override
  public void d3(View view, Bundle savedInstanceState) {
    super.d3(view, savedInstanceState);

    titleBar.setOnBackListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        isDelayedStartEnabled();
      }
    });

    // presenter3 must already be set here, because it is used without a null check. A null page
    // group means the top-level list, which gets a fixed bold title instead of the group title.
    if (presenter3.getPageGroup() == null) {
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
          i2(R.string.recent_collection_name, presenter3.getPageGroup().getCount()));
    }
    recentAdapter =
        new RecentAdapter(I1(), new OnItemCheckedListener<SelectableItem>() {
          @Override public void onCheckedChanged(SelectableItem selectable, boolean flag) {
            if (hasPresenter()) {
              presenter3.updateSelection(selectable, flag);
            }
          }
        }, new RecentAdapter.OnItemClickListener() {
          @Override public void onItemClick(View v, BaseItem item, int position) {
            // Time headers do not react to clicks.
            if (item instanceof TimeHeaderItem) return;
            RecyclerView.ViewHolder viewHolder = recyclerView.i0(v);
            // In selection mode a node row toggles its checkbox instead of opening.
            if (moreMenus.isShowing() && item instanceof NodeItem) {
              if (viewHolder instanceof RecentNodeViewHolder) {
                ((RecentNodeViewHolder) viewHolder).flipCheckBox();
              }
            } else {
              // Uses the holder's current position, not the one captured at bind time, and skips
              // rows no longer in the adapter.
              int pos = viewHolder.getAdapterPosition();
              if (pos != RecyclerView.NO_POSITION) {
                presenter3.hidePage(pos);
              }
            }
          }
        });

    final RecentSmoothAdapter.Builder helperBuilder = new RecentSmoothAdapter.Builder();
    helperBuilder.setRecyclerView(recyclerView);
    helperBuilder.setDataAdapter(recentAdapter);
    helperBuilder.enablePaging();

    helperBuilder.setLoadMoreListener(new PagedRecyclerHelper.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        if (hasPresenter()) presenter3.refresh();
      }
    });

    helperBuilder.setPreloadThreshold(20);
    listAdapter = helperBuilder.build(I1());

    final FileActionController.Builder menuBuilder =
        new FileActionController.Builder(I1(), itemClickListener);
    menuBuilder.setActionListener(menuListener);
    menuBuilder.setSelectionSource(presenter3.getPageInfo());
    moreMenus = menuBuilder.build();

    statusView.getEmptyView().setOnClickListener(emptyClickListener);

    // Any queued upload triggers a reload; see transferListener.
    GlobalManager.getInstance().getNetworkTaskByType(1)
        .addListener(transferListener);

    refreshLayout.setOnRefreshListener(new f.a.a.a.d_2() {
      @Override
      public void a() {
        if (hasPresenter()) presenter3.setLoading(true);
      }
    });
  }

  public final FileActionController.ActionListener menuListener = new FileActionController.ActionListener() {
    @Override public void onStart() {
      if (hasPresenter()) {
        presenter3.showEmpty();
      }
    }

    @Override public void onComplete() {
      if (hasPresenter()) {
        presenter3.showError();
      }
    }

    @Override public void onCancel() {
      if (hasPresenter()) {
        presenter3.showError();
      }
    }
  };

  public final View.OnClickListener emptyClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (hasPresenter()) {
        presenter3.setLoading(true);
      }
    }
  };

  @Override public void showLoading(boolean isCache) {
    // A cached load shows a dialog only after DelayedCheckHelper's one-second delay. Otherwise the
    // status view shows loading at once. Refresh is disabled either way until the load ends.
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
            presenter3.showPage(position);
          }
        }
      };

  @Override public void setItems(final List<BaseItem> list, boolean initialize) {

    // Null or empty input shows the empty state and disables refresh.
    if (list == null || list.size() == 0) {
      statusView.showEmpty();
      recentAdapter.setItems(Collections.<BaseItem>emptyList());

      listAdapter.checkLoadMore();
      setRefreshEnabled(false);
    } else if (recentAdapter.getItems2().isEmpty() || initialize) {
      // An unmodifiable copy, so later changes to the caller's list do not reach the adapter. The
      // next diff also compares against this snapshot.
      recentAdapter.setItems(Collections.unmodifiableList(new ArrayList<>(list)));
      listAdapter.checkLoadMore();
      statusView.showContent();
      setRefreshEnabled(true);
    } else {
      // Otherwise the old and new items are diffed on the computation scheduler, and the result is
      // applied on the main thread.
      Single.just(c.g.l.d_2.a(recentAdapter.getItems2(), list))
          .observeOn(Schedulers.computation())
          .map(
              new Func1<c.g.l.d_2<List<BaseItem>, List<BaseItem>>,
                  c.g.l.d_2<c.q.d.f_2.c_2, List<BaseItem>>>() {
                @Override
                public c.g.l.d_2<c.q.d.f_2.c_2, List<BaseItem>> call(
                    final c.g.l.d_2<List<BaseItem>, List<BaseItem>> pair) {
                  return c.g.l.d_2
                      .a(c.q.d.f_2.a(
                          new FileDiffCallback(pair.a,
                              pair.b), false), pair.b);
                }
              })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              new SingleSubscriber<c.g.l.d_2<c.q.d.f_2.c_2, List<BaseItem>>>() {
                @Override
                public void onSuccess(final c.g.l.d_2<c.q.d.f_2.c_2, List<BaseItem>> pair) {
                  // The fragment may be gone by the time the diff finishes.
                  if (isAlive()) {
                    recentAdapter.setItems(
                        Collections.unmodifiableList(new ArrayList<>(pair.b)));
                    pair.a.e(recentAdapter);
                    statusView.showContent();
                    setRefreshEnabled(true);
                  }
                }

                @Override
                public void onError(Throwable error) {
                  // On failure the adapter keeps its previous items.
                  error.printStackTrace();
                }
              });
    }
  }

  @Override public boolean isAlive() {
    return o2() && I1() != null && k2() != null;
  }

  public void stopRefreshing() {
    refreshLayout.g();
  }

  @Override public void onAttach() {
    listAdapter.onFailed();
  }

  public final boolean hasPresenter() {
    return presenter3 != null;
  }

  public void loadData() {
    presenter3.setLoading(true);
  }

  @Override
  public void setPresenter(DocumentView p) {
    presenter3 = p;
  }

  @Override public void onVisibilityChanged(boolean isVisible) {
    // hideLoading runs in both cases; showLoading follows only when not visible.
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
   * Tag names must match the ones posted on the bus. The String payload is ignored in both
   * handlers.
   */
  @Subscribe(
      tags = { @Tag("TAG_MORE_MENUS_DIALOG_DISMISS")
      }
  ) public void onMoreMenusDialogDismiss(String result) {
    presenter3.showError();
  }

  @Subscribe(
      tags = { @Tag("TAG_SHOW_MORE_MENUS_DIALOG")
      }
  ) public void onShowMoreMenusDialog(String result) {
    moreMenus.resetState();
  }

  @Override public void onError2(int code, String cause) {
    // For example, cause "Timeout" with code 500 shows "Timeout(500)". Locale.getDefault() decides
    // the digits used. A click reloads through emptyClickListener.
    statusView.showErrorWithClick(String.format(Locale.getDefault(), "%s(%d)",
        cause, code), emptyClickListener);
    setRefreshEnabled(false);
  }

  @Override public boolean hasSelection() {
    return refreshLayout.r0();
  }

  @Override public void onResume2() {
    listAdapter.scrollToTop();
  }

  /**
   * Registered in d3 and removed in M2. presenter3 is used without a null check. Only queued
   * uploads trigger a reload; stop and complete are ignored.
   */
  public final QueueListener transferListener = new QueueListener() {
    @Override
    public void onQueued(final UploadQueue node2) {
      presenter3.setLoading(true);
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onCompleted() {

    }
  };

  /**
   * Passed to PreviewLauncher and FileActionFactory.
   */
  public int getCollectionType() {
    return 1;
  }
}
