/*
 * Lists the current account's purchase history with pull-to-refresh. onCreate, the pull gesture
 * and the error retry button all go through loadOrders. loadOrders starts the refresh indicator
 * and asks PayApiClient for the records. The callback from createCallback ends the refresh and
 * switches statusView to error, empty or content. Non-empty results go to showOrders, which
 * replaces the adapter contents. When PagedRecyclerHelper reports a holder through onAttached, the
 * matching record is opened in BuyDetailActivity.
 */
package com.qihoo.cloudisk.function.pay.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.cloud.client.feature.account.AccountManager;
import com.qihoo.cloudisk.function.pay.network.PayApiClient;
import com.qihoo.cloudisk.function.pay.network.model.PayRecordModel;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import app.log.LogHelper;
import app.common.recycler.MultiTypeAdapter;
import app.common.recycler.PagedRecyclerHelper;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

public class BuyRecordActivity extends BaseActivity implements PagedRecyclerHelper.OnAttachListener {
    public MultiStatusView statusView;
    public SmoothRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BuyRecordAdapter adapter;
    public TitleBarLayout titleBar;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BuyRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_record_activity);
        initViews();
        loadOrders();
    }

    /**
     * A fresh callback is built for every request. Both paths end the refresh animation first, so
     * the spinner never stays up after a response.
     */
    public final ResultCallback<PayRecordModel> createCallback() {

        return new ResultCallback<PayRecordModel>() {
            @Override
            public boolean onFailure(int code, String msg) {
                LogHelper.debugWithTag(getClass().getName(), "net failure refresh false");
                finishRefresh();
                // The retry button calls loadOrders, which restarts the refresh indicator and
                // issues a new request.
                statusView.showErrorWithListener(R.drawable.cloud_status_error, "网络不可用，请稍后重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadOrders();
                    }
                });
                return true;
            }

            @Override
            public void onSuccess(PayRecordModel payHistoryResult) {
                finishRefresh();
                // An empty item list shows the empty state and skips showOrders. A non-empty list
                // switches to content before the adapter is filled.
                if (payHistoryResult.getItems().size() == 0) {
                    statusView.showEmpty();
                } else {
                    statusView.showContent();
                    showOrders(payHistoryResult);
                }
            }
        };
    }

    public final void finishRefresh() {
        refreshLayout.refreshComplete();
    }

    public final void initViews() {
        statusView = findViewById(R.id.layout_status);
        refreshLayout = findViewById(R.id.swiperefresh);
        // The adapter is created before the PagedRecyclerHelper builder below, which is given this
        // same instance through setDataAdapter.
        adapter = new BuyRecordAdapter(this);
        refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                loadOrders();
            }
        });
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.buy_record));

        // The builder binds the recycler view by id, attaches the adapter and registers this
        // activity as the attach listener. The view is then fetched again by id to add the scroll
        // listener.
        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.bindRecyclerView(this, R.id.recycler_view);
        builder.setDataAdapter(adapter);
        builder.setOrientation(RecyclerView.VERTICAL);
        builder.setAttachListener(this);
        builder.build(this);
        recyclerView = findViewById(R.id.recycler_view);
        // Pull-to-refresh is allowed only when the first laid-out child's top is at or below the
        // list top. For example, a top of -40 after scrolling disables refresh, and a top of 0
        // enables it. An empty or missing list counts as 0, so refresh stays enabled.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView newRecyclerView, int dx, int dy) {
                int topRowVerticalPosition =
                        (newRecyclerView == null || newRecyclerView.getChildCount() == 0) ? 0 : newRecyclerView.getChildAt(0).getTop();
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    /**
     * The work is posted to refreshLayout so it runs later on the main thread through the view's
     * queue, not inside the caller's current call.
     */
    public final void loadOrders() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // When the user pulls, the layout is already refreshing, so autoRefresh is
                // skipped. Other callers, such as onCreate and retry, trigger it here.
                if (!refreshLayout.isRefreshing()) {
                    refreshLayout.autoRefresh(true);
                }
                // Only exceptions thrown while reading the account or issuing the request land
                // here. They stop the refresh and show the generic error state. Request failures
                // reported later arrive through onFailure instead.
                try {
                    String email = AccountManager.getInstance().getEmail();
                    String userId = AccountManager.getInstance().getUserId();
                    PayApiClient.getInstance().getPayRecord(createCallback(),email,userId);
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.refreshComplete(false);
                    statusView.showError();
                }
            }
        });
    }

    public final void showOrders(PayRecordModel data) {
        adapter.clearItems();
        adapter.addAllTyped(2, data.getItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * The holder's adapter position indexes adapter.getItems(). Each entry is a DataItem whose
     * data is the PayHistoryItem added in showOrders, and that record is passed on to
     * BuyDetailActivity.
     */
    @Override
    public void onAttached(RecyclerView.ViewHolder holder) {
        MultiTypeAdapter.DataItem item = (MultiTypeAdapter.DataItem) adapter.getItems().get(holder.getAdapterPosition());
        BuyDetailActivity.start(this, (PayRecordModel.PayHistoryItem) item.data);
    }
}
