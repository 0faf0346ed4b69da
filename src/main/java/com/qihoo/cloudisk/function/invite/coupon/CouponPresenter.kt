/*
 * Loads coupons from the model and tells the view what to show. That is the list when at least one
 * coupon is unspent, an empty notice otherwise, and a toast plus a message on failure. Each
 * request's subscription is held in a CompositeSubscription that destroy clears, and start simply
 * reloads.
 */
package com.qihoo.cloudisk.function.invite.coupon

import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.function.invite.api.Coupon
import com.qihoo.cloudisk.sdk.net.ServerResponseException
import rx.subscriptions.CompositeSubscription

class CouponPresenter(private val view: CouponContract.CouponView,
                      private val model: CouponContract.CouponModel): CouponContract.CouponPresenter {
    private val subscriptions = CompositeSubscription()
    override fun loadCoupons() {
        view.setLoading(true)
        subscriptions.add(model.getCoupons().subscribe({ redEnvelopes ->
        view.setLoading(false)
            // This is true both for an empty list and for one where every coupon is spent; for
            // example, two coupons that both have isSpend 1 lead to empty_data.
            if (redEnvelopes.coupons.none { it.isSpend == 0} ) {
                view.showTotalPages(R.string.empty_data)
            } else {
                getView().showCoupons(redEnvelopes)
            }
        }, { throwable:Throwable ->
            throwable.printStackTrace()
            getView().setLoading(false)
            // A server error brings its own msg, which is shown both as a toast and in the status
            // view; any other error uses network_unKnow for both.
            if (throwable is ServerResponseException) {
                getView().showToast(throwable.msg, 2)
                getView().showMessage(throwable.msg)
            } else {
                getView().showToast(R.string.network_unKnow, 2)
                getView().showCouponCount(R.string.network_unKnow)
            }
        }))
    }

    fun getView(): CouponContract.CouponView {
        return view
    }

    /**
     * The coupon itself is unused, so every use tap leads to the same showEmptyState call.
     */
    override fun setCallback(coupon: Coupon) {
        getView().showEmptyState()
    }

    override fun start() {
        loadCoupons()
    }

    override fun destroy() {
        // clear rather than unsubscribe leaves the composite usable, so a later start can still
        // add new requests.
        subscriptions.clear()
    }

}
