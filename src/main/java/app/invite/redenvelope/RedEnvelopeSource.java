/*
 * Supplies the coupon list as an Observable for the presenter to subscribe to.
 */
package app.invite.redenvelope;

import app.invite.model.CouponList;

import rx.Observable;

public interface RedEnvelopeSource {
    Observable<CouponList> fetchRedEnvelopes();
}
