/*
 * Shows the invite-cashback screen: the user's balance, the list of invited friends, the invite
 * banner and rules, and the ways to invite, bind a phone and withdraw. onCreate builds the views
 * and sets up the RecyclerViewHelper once. Each onResume reloads the config and the account info,
 * and onPause clears all pending Rx subscriptions, so every return to the foreground starts fresh
 * requests. Network work runs on the io scheduler and its results are applied on the main thread.
 * The loaded config decides where the invite button leads, and the balance property writes each
 * new value into the header text.
 */
package com.qihoo.cloudisk.function.invite.withdraw

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.TextView
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.base.BaseActivity
import com.qihoo.cloudisk.function.account.AccountManager
import com.qihoo.cloudisk.function.invite.InviteFriendActivity
import com.qihoo.cloudisk.function.invite.InviteSuccessDialog
import com.qihoo.cloudisk.function.invite.WithdrawConfirmDialog
import com.qihoo.cloudisk.function.invite.WithdrawInputDialog
import com.qihoo.cloudisk.function.invite.WithdrawRecordActivity
import com.qihoo.cloudisk.function.invite.WithdrawSuccessDialog
import com.qihoo.cloudisk.function.invite.api.Config
import com.qihoo.cloudisk.function.invite.api.InviteNetApi
import com.qihoo.cloudisk.function.safebox.password.bind.phone.BindMobileActivity
import com.qihoo.cloudisk.sdk.core.util.ToastUtils
import com.qihoo.cloudisk.sdk.manager.GlobalManager
import com.qihoo.cloudisk.sdk.net.ServerResponseException
import com.qihoo.cloudisk.utils.KRxUtils
import com.qihoo.cloudisk.utils.extensions.addTo
import com.qihoo.cloudisk.utils.log.LogUtil
import com.qihoo.cloudisk.widget.MultiStatusView
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHelper
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout
import kotlin.properties.Delegates
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class WithdrawActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context, config: Config) {
            val intent = Intent(context, WithdrawActivity::class.java)
            intent.putExtra("config", config)
            context.startActivity(intent)
        }
    }

    private lateinit var multiStatusView: MultiStatusView
    private lateinit var adapter: InviteFriendAdapter
    private lateinit var recyclerViewHelper: RecyclerViewHelper
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvEmpty: View
    private lateinit var tvBalance: TextView
    private lateinit var tvInviteAd: TextView
    private lateinit var inviteLayout: View
    private lateinit var tvRules: TextView

    private var config: Config? = null
    /**
     * Request code for BindMobileActivity; onActivityResult matches it so the user can go on to
     * the invite screen after binding.
     */
    private val requestCode = 1

    /**
     * Holds every in-flight request; clear() in onPause unsubscribes them but, unlike
     * unsubscribe(), keeps the composite usable for the requests added on the next onResume.
     */
    private val subscriptions = CompositeSubscription()

    /**
     * Balance in hundredths; each assignment rewrites tvBalance, so 1234 becomes "12.34". The
     * initial 0 does not fire the callback, but initViews must bind tvBalance before the first
     * assignment.
     */
    private var balance by Delegates.observable(0) { _, _, newValue: Int ->
        tvBalance.text = String.format("%.2f", newValue.toDouble() * 1 / 100)
    }
    /**
     * Both ids are read once, when the activity object is constructed, and are reused by every
     * request.
     */
    private val qid = AccountManager.getInstance().getQid()
    private val eid = AccountManager.getInstance().getEid()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the config and account data each time the screen comes back, because onPause
        // dropped any earlier requests.
        showAutoBackupPanel()
    }

    override fun onPause() {
        super.onPause()
        subscriptions.clear()
    }

    fun initViews() {
        // statusBarColor exists only from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.invite_status_bar_color)
        }
        val headerView = View.inflate(this, R.layout.header_withdraw, null)
        val panelView = InviteExplanationPanel(this)
        multiStatusView = findViewById(R.id.multiStatusView)
        recyclerView = findViewById(R.id.recyclerView)
        tvEmpty = headerView.findViewById(R.id.tvEmpty)
        tvBalance = headerView.findViewById(R.id.tvBalance)
        tvInviteAd = headerView.findViewById(R.id.tvInviteAd)
        inviteLayout = headerView.findViewById(R.id.layout_invite)
        // The rules text sits inside the load-more panel rather than in the header.
        tvRules = panelView.loadMoreView.findViewById(R.id.tvRules)
        val titleBarLayout = findViewById<TitleBarLayout>(R.id.title_bar_layout)
        titleBarLayout.setTitle("邀请返现")
        titleBarLayout.backButton.setImageDrawable(resources.getDrawable(R.drawable.ic_back_button_white))
        titleBarLayout.titleView.setTextColor(resources.getColor(R.color.white))
        titleBarLayout.setRightTextWithColor("提现记录", Color.WHITE, View.OnClickListener {
            WithdrawRecordActivity.start(this)
        })

        headerView.findViewById<View>(R.id.btnInvite).setOnClickListener {
            navigateToInvite()
        }
        headerView.findViewById<View>(R.id.btnWithdraw).setOnClickListener {
            // A zero balance stops the dialog chain with a warning. Otherwise the input dialog
            // hands the account and name to a confirm dialog, which gets the current balance and
            // withdraw as its callback.
            if (balance != 0) {
                WithdrawInputDialog(this@WithdrawActivity, {
                    account, name ->
                    WithdrawConfirmDialog(this, account, name, balance, this::withdraw).show()
                }).show()
            } else {
                ToastUtils.showWarningToast(this, getString(R.string.can_not_withdraw_with_none))
            }
        }

        adapter = InviteFriendAdapter(this)
        // headerView is registered as the helper's footer and panelView as its load-more view;
        // updateLoadState is called after each list reload.
        recyclerViewHelper = RecyclerViewHelper.Builder()
                .setRecyclerView(recyclerView)
                .setAdapter(adapter)
                .setFooterView(headerView)
                .enableLoadMore()
                .setLoadMoreView(panelView)
                .setOrientation(LinearLayoutManager.VERTICAL)
                .build(this)
    }

    private fun navigateToInvite() {
        // Does nothing until a config has loaded. With isBindMobile == 1 it goes straight to
        // inviting; otherwise it asks for a phone binding first and continues in onActivityResult.
        config?.let {
            if (it.isBindMobile == 1) {
                InviteFriendActivity.start(this)
            } else {
                BindMobileActivity.start(this, requestCode)
            }
        }
    }

    private fun showAutoBackupPanel() {
        multiStatusView.showLoading()
        val config = intent.getSerializableExtra("config") as? Config
        // concat followed by first() takes the first non-null config: the intent extra when it was
        // passed, otherwise the one from getConfig. If neither yields one, first() fails and the
        // error goes to KRxUtils.ignore.
        Observable.concat(Observable.just(config), InviteNetApi.getConfig())
                .filter { it != null }
                .map { it!! }
                .first()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.config = it
                    // Inserts the configured amount into the HTML string resource and renders its
                    // markup.
                    tvInviteAd.text = Html.fromHtml(getString(R.string.invite_and_get_20_yuan, it.amount))
                    tvRules.text = it.rule
                    if (it.isDisplayInvite == 1) {
                        inviteLayout.visibility = View.VISIBLE
                        // The flag is marked before the dialog opens, and the dialog's button
                        // leads to the same invite flow as btnInvite.
                        if (GlobalManager.config().userSettings.isWithdrawFirstShown) {
                            GlobalManager.config().userSettings.markWithdrawShown()
                            InviteSuccessDialog(this, it.amount, View.OnClickListener {
                                navigateToInvite()
                            }).show()
                        }
                    } else {
                        inviteLayout.visibility = View.GONE
                    }
                }, KRxUtils.ignore)
                .addTo(subscriptions)

        // Runs alongside the config request. Only its success switches the status view from
        // loading to content, and a failure shows the empty state.
        InviteNetApi.getAccountInfo(qid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    multiStatusView.showContent()
                    balance = it.account.balance
                    // The list is rebuilt on every load, so repeated resumes do not duplicate
                    // friends.
                    adapter.clearItems()
                    if (it.invite_list.isEmpty()) {
                        tvEmpty.visibility = View.VISIBLE
                    } else {
                        tvEmpty.visibility = View.GONE
                        adapter.addAll(it.invite_list)
                    }
                    recyclerViewHelper.updateLoadState()
                }, {
                    multiStatusView.showEmptyDefault()
                    it.printStackTrace()
                })
                .addTo(subscriptions)
    }

    private fun withdraw(account: String, realName: String, type: Int) {
        // errno 0 sets the local balance to zero and shows the server's submit message; any other
        // errno shows errmsg as a toast.
        val successAction = { result: WithdrawResult ->
            if (result.errno == 0) {
                balance = 0
                WithdrawSuccessDialog(this, result.successMessage).show()
            } else {
                ToastUtils.showSuccessToast(this, result.errmsg)
            }
        }
        val errorAction = { throwable: Throwable ->
            throwable.printStackTrace()
            if (throwable is ServerResponseException) {
                ToastUtils.showSuccessToast(this, throwable.msg)
            } else {
                LogUtil.logTaggedException("withdraw", throwable)
                ToastUtils.showSuccessToast(this, getString(R.string.withdraw_failed))
            }
        }
        val subscription = InviteNetApi.withdraw(qid, eid, account, realName, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successAction, errorAction)
        // Added to the composite, so an unfinished request is dropped when the screen pauses and
        // its result is never shown.
        subscriptions.add(subscription)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from BindMobileActivity continues to InviteFriendActivity; a
        // cancelled binding leaves the user on this screen.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            InviteFriendActivity.start(this)
        }
    }
}
