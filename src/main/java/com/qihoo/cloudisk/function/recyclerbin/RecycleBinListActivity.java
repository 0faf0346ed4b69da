/*
 * Shows the recycle bin's paged file list and acts as the view half of a presenter that sits over
 * a repository. onCreate builds the repository and presenter first, then initViews wires the title
 * bar, pull-to-refresh, status view, paged recycler and a hidden bottom popup, and finally asks
 * for a refresh. The presenter then drives the screen through the view callbacks: showFiles and
 * appendFiles fill the adapter, setCount and setAllSelected update the title bar, and
 * setOperationEnabled shows or hides the popup that holds the delete and restore buttons. The
 * normalMode flag is shared by setHasMore, the load-more listener and clearSelection to decide
 * whether paging continues.
 */
package com.qihoo.cloudisk.function.recyclerbin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.common.dialog.ToastUtils;
import app.common.recycler.PagedRecyclerHelper;
import app.common.util.Analytics;
import app.recycle.model.FileNode;
import app.ui.dialog.CurrentDialog;
import app.ui.dialog.DialogUtils;
import action.VipChecker;
import action.VipExpiryStep;
import action.VoidAction;
import recyclebin.RecycleBinController;
import recyclebin.RecycleBinModel;
import recyclebin.RecycleBinPresenter;
import recyclebin.RecycleBinRepository;
import recyclebin.RecycleBinView;
import recyclebin.ui.RecycleBinItemAdapter;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * "回收站"模块的文件列表Activity
 */
public class RecycleBinListActivity extends BaseActivity implements RecycleBinView {

    public TitleBarLayout titleBar;
    public SmoothRefreshLayout refreshLayout;

    public MultiStatusView statusView;
    public RecycleBinItemAdapter adapter;

    public PagedRecyclerHelper listHelper;
    public RecycleBinController presenter;
    /**
     * Holds the inverse of the last value given to setHasMore; load-more requests reach the
     * presenter only while it is true.
     */
    public boolean normalMode = true;
    public RecycleBinRepository model;

    /**
     * Built hidden in initViews; whether it is showing decides what onBackPressed does.
     */
    public PopupWindow popupWindow;
    public View popupView;
    /**
     * presenter.recoverAll and its analytics event run only inside the callback handed to
     * checker.start, after the expiry step is appended, so whether and when restoring happens
     * depends on the checker.
     */
    public View.OnClickListener recoverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VipChecker checker = new VipChecker(RecycleBinListActivity.this);
            checker.append(new VipExpiryStep());
            checker.start(new VoidAction() {
                @Override
                public void call() {
                    presenter.recoverAll();
                    Analytics.onEvent(getApplicationContext(), "recycle_bin_page_restore");
                }
            });
        }
    };

    /**
     * Delete does not reach the presenter directly; it first goes through the confirmation dialog
     * in showDeleteConfirm.
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteConfirm();
        }
    };

    /**
     * Called by the paged helper near the list end; e.g. after setHasMore(true) sets normalMode to
     * false, this call does nothing.
     */
    public PagedRecyclerHelper.OnLoadMoreListener loadMoreListener = new PagedRecyclerHelper.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (normalMode) {
                presenter.loadMore();
            }
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecycleBinListActivity.class));
    }

    @Override
    public void setRefreshing(boolean opened) {
        // Only the closing case acts, ending the pull-to-refresh animation; true is ignored.
        if (!opened) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void setCount(int count) {
        // Zero selected restores the plain title; e.g. count 3 gives "已选择3项".
        if (count == 0) {
            titleBar.setTitle("回收站");
        }else {
            titleBar.setTitle("已选择" + count + "项");
        }
    }

    @Override
    public void showFiles(List<FileNode> files) {
        titleBar.setTitle("回收站");
        statusView.showContent();
        adapter.clearItems();
        adapter.addAllItems(files);
        listHelper.checkLoadMore();
    }

    @Override
    public void setAllSelected(final boolean selected) {
        // When everything is selected the right button reads cancel and clears the selection,
        // otherwise it selects all; the listener captures this call's flag, so each call replaces
        // the previous listener.
        String text = selected ? getString(R.string.recyclerbin_cancel) : getString(R.string.recyclebin_select_all);
        titleBar.setRightTextWithColor(text, Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected) {
                    presenter.selectAll(false);
                } else {
                    presenter.selectAll(true);
                }
            }
        });
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // hasMore true sets normalMode to false and shows the loading footer; false only sets
        // normalMode back to true.
        normalMode = !hasMore;
        if (hasMore) {
            listHelper.showLoading();
        }
    }

    @Override
    public void setOperationEnabled(boolean enabled) {
        // Enabling shows the popup pinned to the bottom-left of the content view only if it is
        // hidden, and the button listeners are attached each time it is shown; disabling always
        // dismisses it.
        if (!enabled) {
            popupWindow.dismiss();
        } else if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            popupView.findViewById(R.id.btn_delete).setOnClickListener(deleteClickListener);
            popupView.findViewById(R.id.btn_recover).setOnClickListener(recoverClickListener);
        }
    }

    @Override
    public List<FileNode> getSelectedFiles() {
        return adapter.getDataList();
    }

    @Override
    public boolean showError(int code, String desc) {
        statusView.showErrorWithClick(desc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.refresh();
            }
        });
        return false;
    }

    @Override
    public void hideLoading() {
        CurrentDialog.dismissCurrent();
    }

    @Override
    public void showLoading() {
        listHelper.onFailed();
    }

    @Override
    public void appendFiles(List<FileNode> data) {
        // Unlike showFiles, existing items are kept and the new page is added after them.
        adapter.addAllItems(data);
        listHelper.checkLoadMore();
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        // Passing false to setAllSelected puts a select-all button in the title bar; the other
        // branch blanks the button text and removes its listener.
        if (visible) {
            setAllSelected(false);
        } else {
            titleBar.setRightTextWithColor("", Color.BLACK, null);
        }
    }

    @Override
    public void clearSelection() {
        // After the re-check, the loading footer is shown again when the last setHasMore reported
        // more data.
        listHelper.checkLoadMore();
        if (!normalMode) {
            listHelper.showLoading();
        }
    }

    @Override
    public void onBackPressed() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            presenter.selectAll(false);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        model = new RecycleBinRepository();
        presenter = new RecycleBinPresenter((RecycleBinModel) model, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_bin);
        initViews();
        presenter.refresh();
        Analytics.onEvent(getApplicationContext(), "recycle_bin_page_show");
    }

    @Override
    public void showEmpty() {
        statusView.showEmpty();
    }

    @Override
    public void showProgress() {
        CurrentDialog.showLoading(this);
    }

    @Override
    public void showMessage(int type, int id) {
        ToastUtils.showRes(this, type, id);
    }

    /**
     * Must run after setContentView, since every view is looked up by id, and after the presenter
     * exists.
     */
    public final void initViews() {
        titleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.mine_trash);
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        refreshLayout = (SmoothRefreshLayout) findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                presenter.refresh();
            }
        });
        statusView = (MultiStatusView) findViewById(R.id.layout_status);
        // The adapter receives the presenter, so the presenter must already be assigned here.
        adapter = new RecycleBinItemAdapter(this, presenter);
        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.bindRecyclerView(this, R.id.recycler_view);
        builder.setDataAdapter(adapter);
        builder.setOrientation(RecyclerView.VERTICAL);
        builder.enablePaging();
        // Paging asks for more data through loadMoreListener once the scroll comes within this
        // threshold of the end.
        builder.setPreloadThreshold(200);
        builder.setLoadMoreListener(loadMoreListener);
        listHelper = builder.build(this);

        popupView = LayoutInflater.from(this).inflate(R.layout.recyclerbin_popup, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.file_bottom_popup_anim);
        // A non-focusable popup leaves key events with the activity, so the back key still reaches
        // onBackPressed while the popup is showing.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.dismiss();
    }

    /**
     * Confirming closes the popup and dialog before calling deleteAll and logging the event;
     * cancelling only closes the dialog, leaving the selection and popup as they were.
     */
    public void showDeleteConfirm() {
        DialogUtils.createMessageDialog(this, "", getString(R.string.recyclebin_delete_warn), R.string.recyclerbin_confirm_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        popupWindow.dismiss();
                        dialog.dismiss();
                        presenter.deleteAll();
                        Analytics.onEvent(getApplicationContext(), "recycle_bin_page_delete");
                    }
                }, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

}
