/*
 * Lists the signed-in account's withdrawal records in a vertical paged list with pull-to-refresh.
 * onCreate builds the adapter and list helper, hooks the pull gesture to loadRecords and loads
 * once. Each load fetches history for the account email, drives the refresh header from
 * subscription to termination, and on success hands the result to showRecords. Errors show a toast
 * and an error message in the status view. Pending loads are unsubscribed when the activity is
 * destroyed.
 */
package com.qihoo.cloudisk.function.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.PanPullHeader;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.core2.ViewIdentifiers;
import app.cloud.client.feature.account.AccountManager;
import app.wallet.ui.WithdrawRecordAdapter;
import app.invite.model.RedPacketRepository;
import app.invite.model.WithdrawHistory;
import app.net.api.ServerResponseException;
import app.common.dialog.ToastUtils;
import app.common.recycler.PagedRecyclerHelper;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public final class WithdrawRecordActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    public WithdrawRecordAdapter adapter;
    public final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_withdraw_record);
        ((TitleBarLayout)findViewById(ViewIdentifiers.titleBar)).setTitle(getString(R.string.withdraw_record));
        // The adapter is created before the helper binds it and is kept in a field, because
        // showRecords replaces its items on each load.
        adapter = new WithdrawRecordAdapter(this);
        new PagedRecyclerHelper.Builder()
                .bindRecyclerView(this, R.id.recyclerView)
                .setDataAdapter(adapter)
                .setOrientation(RecyclerView.VERTICAL)
                .build(this);
        ((SmoothRefreshLayout) findViewById(ViewIdentifiers.swipeRefresh))
                .setHeaderView(new PanPullHeader(this));
        ((SmoothRefreshLayout) findViewById(ViewIdentifiers.swipeRefresh))
                .setOnRefreshListener(new RefreshingListenerAdapter() {
                    // Each pull gesture starts a new load, and its subscription joins the set that
                    // onDestroy clears.
                    @Override
                    public void onRefreshing() {
                        loadRecords();
                    }
                });
        loadRecords();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    private void beginRefreshing() {
        ((SmoothRefreshLayout) findViewById(ViewIdentifiers.swipeRefresh)).autoRefresh();
    }

    private void endRefreshing() {
        ((SmoothRefreshLayout) findViewById(ViewIdentifiers.swipeRefresh)).refreshComplete();
    }

    public final void loadRecords() {
        // The email is read on every call rather than cached, so each refresh uses the current
        // account. The header is shown when the request is subscribed and hidden on both success
        // and error, since doOnTerminate runs in either case.
        Subscription subscription = RedPacketRepository.instance
                .getWithdrawHistory(AccountManager.getInstance().getEmail())
                .doOnSubscribe(this::beginRefreshing)
                .doOnTerminate(this::endRefreshing)
                .subscribe((history) -> {
                    showRecords(history);
                }, (throwable) -> {
                    // Server errors carry their own message, which is shown both as a toast and in
                    // the status view; any other failure falls back to the generic network string.
                    if (throwable instanceof ServerResponseException) {
                        ServerResponseException exception = (ServerResponseException) throwable;
                        ToastUtils.showWithType(this, exception.getErrorMessage(), 2);
                        ((MultiStatusView) findViewById(ViewIdentifiers.multiStatusView)).showErrorMessage(
                                exception.getErrorMessage());
                    } else {
                        ToastUtils.showRes(this, R.string.network_unKnow, 2);
                        ((MultiStatusView) findViewById(ViewIdentifiers.multiStatusView)).showErrorMessage(
                                getString(R.string.network_unKnow));
                    }
                });
        subscriptions.add(subscription);
    }

    public final void showRecords(WithdrawHistory history) {
        // A null list is handled like an empty one, and the adapter is still cleared so rows from
        // an earlier load do not stay behind the empty view.
        if (history.getList() == null || history.getList().isEmpty()) {
            ((MultiStatusView) findViewById(ViewIdentifiers.multiStatusView)).showEmpty();
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        } else {
            ((MultiStatusView) findViewById(ViewIdentifiers.multiStatusView)).showContent();
            // Clearing before adding makes each load replace the list instead of appending to it;
            // notifyDataSetChanged then redraws every row.
            adapter.clearItems();
            adapter.addAllItems(history.getList());
            adapter.notifyDataSetChanged();
        }
    }

    public static final class Companion {
        public Companion() {}

        public final void start(Context context) {
            // Starts the screen without extras; the account is read from AccountManager when
            // records load.
            context.startActivity(new Intent(context, WithdrawRecordActivity.class));
        }
    }
}
