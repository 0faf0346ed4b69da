/*
 * Loads coupons from RedEnvelopeSource and turns the outcome into RedEnvelopeView calls. start
 * triggers refresh, which marks the view refreshing and subscribes to the fetch. On success the
 * view shows the list or an empty message; on failure it shows a toast and error text. Both paths
 * first end the refresh. Subscriptions are kept in one composite so stop can cancel any fetch
 * still running.
 */
package app.invite.redenvelope;

import com.qihoo.cloudisk.R;

import app.invite.model.Coupon;
import app.invite.model.CouponList;
import app.net.api.ServerResponseException;

import java.util.Iterator;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public final class RedEnvelopePresenterImpl implements RedEnvelopePresenter {
    public final RedEnvelopeView view;
    public final RedEnvelopeSource model;
    public final CompositeSubscription subscriptions;

    public RedEnvelopePresenterImpl(RedEnvelopeView view,
                                    RedEnvelopeSource model) {
        this.view = view;
        this.model = model;
        this.subscriptions = new CompositeSubscription();
    }

    @Override
    public void start() {
        this.refresh();
    }

    @Override
    public void stop() {
        // clear unsubscribes pending fetches but leaves the composite usable, so a later start can
        // add new ones.
        this.subscriptions.clear();
    }

    @Override
    public void refresh() {
        this.view.setRefreshing(true);
        Subscription subscription = this.model.fetchRedEnvelopes()
                .subscribe((s) -> handleLoaded(this, s),
                        (e) -> handleLoadError(this, e));
        // Each call adds another subscription without cancelling earlier ones.
        this.subscriptions.add(subscription);
    }

    @Override
    public void useCoupon(Coupon coupon) {
        // The coupon is not inspected; every use click leads to the purchase flow.
        this.view.purchaseSpace();
    }

    private static void handleLoaded(RedEnvelopePresenterImpl presenter, CouponList couponList) {
        presenter.getView().setRefreshing(false);
        // Empty state unless at least one coupon is still unspent
        boolean noneUnspent = true;
        Iterator<Coupon> iterator = couponList.getCoupons().iterator();
        while (iterator.hasNext()) {
            // Stops at the first unspent coupon; an empty list, or one holding only spent coupons,
            // shows the empty message.
            if (iterator.next().getIsSpend() == 0) {
                noneUnspent = false;
                break;
            }
        }
        if (noneUnspent) {
            presenter.getView().showEmptyMessage(R.string.empty_data);
        } else {
            presenter.getView().showRedEnvelopes(couponList);
        }
    }

    private static void handleLoadError(RedEnvelopePresenterImpl presenter, Throwable error) {
        error.printStackTrace();
        presenter.getView().setRefreshing(false);
        // Server errors show the server's own message both as a toast and as error text; anything
        // else falls back to the network_unKnow string.
        if (error instanceof ServerResponseException) {
            ServerResponseException serverError = (ServerResponseException) error;
            RedEnvelopeView toastView = presenter.getView();
            String message = serverError.getMsg();
            toastView.showToast(message, 2);
            RedEnvelopeView statusView = presenter.getView();
            message = serverError.getMsg();
            statusView.showErrorMessage(message);
        } else {
            presenter.getView().showToastById(R.string.network_unKnow, 2);
            presenter.getView().showErrorById(R.string.network_unKnow);
        }

    }

    public final RedEnvelopeView getView() {
        return this.view;
    }
}
