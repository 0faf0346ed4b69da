/*
 * Lists the current user's withdrawal history in a pull-to-refresh RecyclerView. onCreate sets the
 * title, attaches a WithdrawRecordAdapter, and installs a PanPullHeader and a refresh listener. It
 * then calls loadHistory directly for the first load, and each later pull calls loadHistory again.
 * Every load fetches the history for the account's qid. On success showHistoryList replaces the
 * adapter's whole contents, and on failure a toast and an empty-state message are shown.
 * Subscriptions are collected and cleared in onDestroy.
 */
package com.qihoo.cloudisk.function.invite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.ViewIds
import com.qihoo.cloudisk.base.BaseActivity
import com.qihoo.cloudisk.function.account.AccountManager
import com.qihoo.cloudisk.function.invite.api.InviteNetApi
import com.qihoo.cloudisk.function.invite.api.WithdrawHistory
import com.qihoo.cloudisk.sdk.core.util.ToastUtils
import com.qihoo.cloudisk.sdk.net.ServerResponseException
import com.qihoo.cloudisk.widget.MultiStatusView
import com.qihoo.cloudisk.widget.PanPullHeader
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHelper
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout
import me.dkzwm.widget.srl.SmoothRefreshLayout
import me.dkzwm.widget.srl.d
import rx.subscriptions.CompositeSubscription

class WithdrawRecordActivity : BaseActivity() {
    private val subscriptions = CompositeSubscription()
    private lateinit var adapter: WithdrawRecordAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.invite_withdraw_record)

        val titleBarLayout = findViewById(ViewIds.Id.titleBar) as TitleBarLayout
        titleBarLayout.setTitle(getString(R.string.withdraw_record))

        adapter = WithdrawRecordAdapter(this)
        RecyclerViewHelper.Builder()
                .setRecyclerView(this, R.id.recyclerView)
                .setAdapter(adapter)
                .setOrientation(1)
                .build(this)

        (findViewById(ViewIds.Id.swipeRefresh) as SmoothRefreshLayout).setHeaderView(PanPullHeader(this))
        (findViewById(ViewIds.Id.swipeRefresh) as SmoothRefreshLayout).setOnRefreshListener(object : d() {
            // The refresh callback reuses the same loadHistory path as the initial load.
            override fun a() {
                loadHistory()
            }
        })
        loadHistory()
    }

    private fun loadHistory() {
        // qid is read on every call, so each refresh uses the account's qid at that moment.
        val qid = AccountManager.getInstance().qid
        // The layout hooks run on subscription and on termination, and termination covers both
        // success and error, so the terminate hook runs either way.
        val subscription = InviteNetApi.getWithdrawHistory(qid)
                .doOnSubscribe { (findViewById(ViewIds.Id.swipeRefresh) as SmoothRefreshLayout).e() }
                .doOnTerminate { (findViewById(ViewIds.Id.swipeRefresh) as SmoothRefreshLayout).d() }
                .subscribe({ history ->
                    showHistoryList(history)
                }) { throwable ->
                    if (throwable is ServerResponseException) {
                        // A ServerResponseException carries a server message, which is shown both
                        // as a toast and as the empty-state text. Any other error falls back to
                        // the generic network string.
                        ToastUtils.showToast(this@WithdrawRecordActivity, throwable.msg, 2)
                        (findViewById(ViewIds.Id.multiStatusView) as MultiStatusView).showEmptyText(throwable.msg)
                    } else {
                        ToastUtils.showResToast(this@WithdrawRecordActivity, R.string.network_unKnow, 2)
                        (findViewById(ViewIds.Id.multiStatusView) as MultiStatusView).showEmptyText(getString(R.string.network_unKnow))
                    }
                }
        subscriptions.add(subscription)
    }

    private fun showHistoryList(history: WithdrawHistory) {
        // A null or empty list still clears the adapter, so rows from an earlier load do not
        // remain behind the empty view.
        if (history.list == null || history.list.isEmpty()) {
            (findViewById(ViewIds.Id.multiStatusView) as MultiStatusView).showEmptyView()
            adapter.clearItems()
            adapter.notifyDataSetChanged()
        } else {
            (findViewById(ViewIds.Id.multiStatusView) as MultiStatusView).showContent()
            // Clearing before addAll makes each refresh replace the rows rather than append to
            // them.
            adapter.clearItems()
            adapter.addAll(history.list)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing unsubscribes any in-flight request so its callbacks do not touch this destroyed
        // activity's views.
        subscriptions.clear()
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, WithdrawRecordActivity::class.java))
        }
    }
}
