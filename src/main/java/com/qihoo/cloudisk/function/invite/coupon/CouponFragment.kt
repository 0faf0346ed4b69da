/*
 * Shows the user's unspent coupons in a pull-to-refresh list and serves as the view side of the
 * coupon contract. The presenter arrives through setPresenter before any view exists.
 * onViewCreated then builds the adapter, title bar and refresh header. onResume starts a load and
 * onPause drops pending requests. Results come back through showCoupons, or through the message
 * methods, which write text into the multi-status view. A tap on a coupon's use button goes to the
 * presenter, which answers with showEmptyState.
 */
package com.qihoo.cloudisk.function.invite.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.ViewIds.Id
import com.qihoo.cloudisk.function.account.AccountManager
import com.qihoo.cloudisk.function.invite.api.CouponList
import com.qihoo.cloudisk.function.pay.PayWebViewActivity
import com.qihoo.cloudisk.mvp.BaseMvpFragment
import com.qihoo.cloudisk.sdk.core.util.ToastUtils
import com.qihoo.cloudisk.widget.MultiStatusView
import com.qihoo.cloudisk.widget.PanPullHeader
import com.qihoo.cloudisk.widget.dialog.DialogFactory
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHelper
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout
import me.dkzwm.widget.srl.SmoothRefreshLayout

class CouponFragment : BaseMvpFragment<CouponContract.CouponPresenter>(), CouponContract.CouponView {
    override fun setLoading(isLoading: Boolean) {
        // Only false is acted on, by calling d() on the refresh layout; true does nothing.
        if (!isLoading) {
            // view!! throws if this is called after the fragment's view has been destroyed.
            view!!.findViewById<SmoothRefreshLayout>(Id.swipeRefresh).d()
        }
    }

    override fun showToast(msg: CharSequence, duration: Int) {
        context?.run { ToastUtils.showToast(this, msg, duration) }
    }

    override fun showCoupons(coupons: CouponList) {
        // The list is cleared first, so a reload replaces the rows instead of appending to them.
        adapter.clearItems()
        adapter.addAll(
                coupons.coupons.filter { it.isSpend == 0 })
        adapter.notifyDataChanged()
    }

    override fun showMessage(errMsg: CharSequence) {
        view!!.findViewById<MultiStatusView>(Id.multiStatusView).showEmptyText(errMsg.toString())
    }

    override fun showCouponCount(stringRes: Int) {
        // The string resource is resolved here and then shown as the status view's empty text.
        val str: String = getString(stringRes)
        showMessage(str)
    }

    override fun showTotalPages(stringRes: Int) {
        view!!.findViewById<MultiStatusView>(Id.multiStatusView).showEmptyMessage(getString(stringRes))
    }

    override fun showEmptyState() {
        val accountManager = AccountManager.getInstance()
        // Admins go to the purchase page, everyone else gets a notice dialog.
        if (accountManager.isAdmin) {
            context?.run { PayWebViewActivity.start(this, "https://pay.example/mapp/buy/mtype/ecs_android") }
        } else {
            DialogFactory.createSingleButtonDialog(
                    activity,
                    getString(R.string.red_packet_wrong_space_tips),
                    getString(R.string.ok),
                    DismissListener)
        }
    }

    /**
     * The field is lateinit, so any presenter call made before setPresenter throws.
     */
    private lateinit var presenter: CouponContract.CouponPresenter
    override fun setPresenter(presenter: CouponContract.CouponPresenter) {
        this.presenter = presenter
    }

    private lateinit var adapter: CouponAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_my_red_envelope, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no context is attached, setup stops here and adapter stays uninitialized.
        val context = context ?: return
        // The clicked view is ignored; only the coupon reaches the presenter.
        adapter = CouponAdapter(context) { _, coupon -> presenter.setCallback(coupon) }
        view.findViewById<TitleBarLayout>(Id.titleBar).setTitle(getString(R.string.invite_my_red_envelope))
        view.findViewById<SmoothRefreshLayout>(Id.swipeRefresh).setHeaderView(PanPullHeader(activity))
        view.findViewById<SmoothRefreshLayout>(Id.swipeRefresh).setOnRefreshListener(object : me.dkzwm.widget.srl.d() {
            override fun a() {
                presenter.loadCoupons()
            }
        })
        RecyclerViewHelper.Builder().setRecyclerView(activity, R.id.recyclerView)
                .setAdapter(adapter)
                .setOrientation(1)
                .build(context)
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads the list, including a return from the purchase page.
        presenter.start()
    }

    override fun onPause() {
        super.onPause()
        // Clearing here means results that arrive after a pause are not delivered to this
        // fragment.
        presenter.destroy()
    }
}
