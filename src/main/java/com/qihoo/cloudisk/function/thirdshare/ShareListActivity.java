/*
 * Shows the user's share records in a paged list with pull-to-refresh, a selection mode and bulk
 * cancelling of shares. loadPage asks ShareApi for 24 records at offset page*24 and passes a new
 * ShareLoadCallback. That callback updates hasMore, page, the adapter and the status view through
 * the static accessors here. Scrolling calls onLoadMore, which raises page before loading; a
 * failed later page lowers it again. The title button or Back toggles edit mode. Selecting items
 * shows a delete bar with the count, and confirming sends the selected short URLs to cancelShare,
 * then removes those items locally on success.
 */
package com.qihoo.cloudisk.function.thirdshare;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.net.api.ResultCallback;
import app.common.network.NetResponse;
import app.common.dialog.ToastUtils;
import app.cloud.client.feature.account.AccountManager;
import d.j.c.n.share.adapter.ShareRecordAdapter;
import d.j.c.n.share.api.ShareApi;
import app.cloud.share.model.ShareListResponse;
import app.common.util.Analytics;
import app.ui.dialog.DialogUtils;
import app.common.recycler.MultiTypeAdapter;
import app.common.recycler.PagedRecyclerHelper;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public class ShareListActivity extends BaseActivity implements PagedRecyclerHelper.OnLoadMoreListener {
    public TitleBarLayout titleBar;
    public SmoothRefreshLayout refreshLayout;
    public ShareRecordAdapter adapter;
    public MultiStatusView statusView;
    public PagedRecyclerHelper loadMoreHelper;

    /**
     * Starts true so the first load-more makes a request; each response replaces it with its
     * next-page flag.
     */
    public boolean hasMore = true;
    /**
     * Index of the last page requested; with 24 records per page, page 3 starts at offset 72.
     */
    public int page = 0;

    /**
     * After toggling, updateEditMode relabels the title button, and on leaving edit mode it clears
     * the selection; checkLoadMore then re-evaluates paging.
     */
    public View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.toggleEditMode();
            adapter.notifyDataSetChanged();
            updateEditMode();
            loadMoreHelper.checkLoadMore();
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, ShareListActivity.class);
        context.startActivity(intent);
    }

    /**
     * These static accessors let ShareLoadCallback and RetryClickListener, in the same package,
     * read and change this activity's state.
     */
    public static void reloadPage(ShareListActivity activity, int page) {
        activity.loadPage(page);
    }

    public static boolean setHasMore(ShareListActivity activity, boolean hasMore) {
        activity.hasMore = hasMore;
        return hasMore;
    }

    public static MultiStatusView getStatusView(ShareListActivity activity) {
        return activity.statusView;
    }

    public static void stopRefreshing(ShareListActivity activity) {
        activity.finishRefreshing();
    }

    public static ShareRecordAdapter getAdapter2(ShareListActivity activity) {
        return activity.adapter;
    }

    public static void updateEditMode(ShareListActivity activity) {
        activity.updateEditMode();
    }

    public static int setPage(ShareListActivity activity, int page) {
        activity.page = page;
        return page;
    }

    /**
     * Post-decrement: returns the value before lowering it, so a page of 3 returns 3 and leaves 2.
     */
    public static int decrementPage(ShareListActivity activity) {
        return activity.page--;
    }

    public static PagedRecyclerHelper getLoadMoreHelper(ShareListActivity activity) {
        return activity.loadMoreHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_share_record_activity);
        initViews();
        // initViews must run first, because the load's callback uses statusView, the adapter and
        // loadMoreHelper.
        loadInitialData();
        Analytics.onEvent(getApplicationContext(), "share_list_page_show");
    }

    public final void loadInitialData() {
        statusView.showLoading();
        // A page-0 response clears the adapter before adding items, so the initial load and later
        // refreshes both start from an empty list.
        loadPage(0);
    }

    public final void initViews() {
        titleBar = (TitleBarLayout) findView(R.id.title_bar);
        titleBar.setTitle(getString(R.string.file_share_record));

        statusView = (MultiStatusView) findView(R.id.status_view);

        refreshLayout = (SmoothRefreshLayout) findView(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A refresh reloads from page 0; the callback resets page to 0 and replaces the
                // items.
                loadPage(0);
            }
        });

        adapter = new ShareRecordAdapter(this);
        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.bindRecyclerView(this, R.id.recycler_view);
        builder.setDataAdapter(adapter);
        builder.enablePaging();
        // The threshold is 24, the same number as the page size used in loadPage.
        builder.setPreloadThreshold(24);
        builder.setLoadMoreListener(this);
        builder.setOrientation(LinearLayout.VERTICAL);
        // The activity was set as the load-more listener, so the helper calls onLoadMore below.
        loadMoreHelper = builder.build(this);
        adapter.setListener(new ShareRecordAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged() {
                // The delete bar is shown with the current count while at least one item is
                // selected, and hidden at zero.
                int count = adapter.getSelectedCount();
                if (count > 0) {
                    showDeleteButton(count);
                } else {
                    hideDeleteButton();
                }
            }
        });
    }

    public final void loadPage(final int page) {
        // Each call builds a callback that remembers its page, so the response can tell a reload
        // from an append; for example, page 2 sends offset "48" and limit "24".
        ShareApi.getInstance().getShareList(new ShareLoadCallback(this,
                        page),
                AccountManager.getInstance().getEmail(),
                AccountManager.getInstance().getUserId(),
                String.valueOf(page * 24),
                String.valueOf(24),
                "80_80");
    }

    /**
     * Pull-to-refresh is disabled while in edit mode and re-enabled on leaving it, when the delete
     * bar is also hidden and the selection cleared.
     */
    public final void updateEditMode() {
        // When adapter.getItemCount() returns 0 the right action is hidden and edit mode is not offered.
        if (this.adapter.getItemCount() == 0) {
            titleBar.hideRightButton();
        } else {
            titleBar.showRightButton();
            if (adapter.isEditMode()) {
                titleBar.setRightTextWithColor("取消", Color.BLACK, editClickListener);
                refreshLayout.setEnabled(false);
            } else {
                titleBar.setRightTextWithColor("选择", Color.BLACK, editClickListener);
                hideDeleteButton();
                adapter.clearSelection();
                refreshLayout.setEnabled(true);
            }
        }
    }

    public final void showDeleteButton(int count) {
        findViewById(R.id.fl_delete).setVisibility(View.VISIBLE);
        TextView btn = (TextView) findViewById(R.id.btn_delete);
        btn.setText(String.format("取消分享(%d)", count));
        // A new listener is set each time the count changes; it reads the selection only when the
        // dialog is confirmed.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showOkCancelDialog(ShareListActivity.this,
                        "你确定要取消分享吗？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ArrayList<ShareListResponse.ShareLink> sel = adapter.getSelectedItems();
                                cancelShares(sel);
                                Analytics.onEvent(ShareListActivity.this.getApplicationContext(), "share_list_page_cancel_share");
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    public final void hideDeleteButton() {
        findViewById(R.id.fl_delete).setVisibility(View.GONE);
    }

    public final void cancelShares(final List<ShareListResponse.ShareLink> sel) {
        // A null or empty selection sends no request.
        if (sel != null && sel.size() != 0) {
            String sim = AccountManager.getInstance().getEmail();
            String uid = AccountManager.getInstance().getUserId();

            List<String> shortUrlList = new ArrayList<>();
            for (ShareListResponse.ShareLink sl : sel) {
                shortUrlList.add(sl.getShortUrl());
            }
            // Two links with short URLs a and b are sent as the single value "a|b".
            String shortUrl = TextUtils.join("|", shortUrlList);

            ShareApi.getInstance().cancelShare(new ResultCallback<NetResponse>() {
                @Override
                public void onSuccess(NetResponse data) {
                    // The selected values are read before clearSelection runs further down;
                    // clearing first would leave nothing to match, and no item would be removed.
                    Collection<ShareListResponse.ShareLink> slCollction = adapter.selectedItems.values();
                    Iterator<MultiTypeAdapter.DataItem<ShareListResponse.ShareLink>> it = adapter.getItems().iterator();
                    while (it.hasNext()) {
                        // Matching uses contains on the selected values, so an item is removed
                        // when its data equals one of them.
                        if (slCollction.contains(it.next().data)) {
                            it.remove();
                        }
                    }
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                    adapter.toggleEditMode();
                    // After the removal, the edit mode is toggled, paging is re-checked, and
                    // updateEditMode hides the title button if the list is now empty.
                    loadMoreHelper.checkLoadMore();
                    hideDeleteButton();
                    updateEditMode();
                    ToastUtils.showWarningText(ShareListActivity.this, "操作成功");
                    if (adapter.getItems().size() == 0) {
                        statusView.showEmptyMessage("数据为空");
                    }
                }

                @Override
                public boolean onFailure(int error, String msg) {
                    // On failure, no state changes: the selection, the delete bar and edit mode
                    // stay as they were.
                    return false;
                }
            }, sim, uid, shortUrl);
        }
    }

    public final void finishRefreshing() {
        // refreshComplete is called only while a pull-to-refresh is running, since loads also come
        // from the initial load and from paging.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete(false);
        }
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: page 1 becomes 2 before loadPage(2); with no more pages, no request is
        // made and the helper's showLoading is called instead.
        if (hasMore) {
            loadPage(++page);
        } else {
            loadMoreHelper.showLoading();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a Back press outside edit mode closes the activity.
        if (adapter.isEditMode()) {
            adapter.toggleEditMode();
            updateEditMode();
            loadMoreHelper.checkLoadMore();
        } else {
            super.onBackPressed();
        }
    }
}
