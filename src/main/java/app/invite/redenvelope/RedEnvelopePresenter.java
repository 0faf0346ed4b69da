/*
 * Presenter actions for the coupon screen: reload the coupons or use one.
 */
package app.invite.redenvelope;

import app.invite.model.Coupon;
import app.mvp.status.Lifecycle;

public interface RedEnvelopePresenter extends Lifecycle {
    void refresh();
    void useCoupon(Coupon coupon);
}
