/*
 * What the presenter can ask of the coupon screen: refresh state, error, empty and toast messages,
 * the coupon list and the purchase prompt.
 */
package app.invite.redenvelope;

import app.invite.model.CouponList;
import app.mvp.status.PresenterContract;

public interface RedEnvelopeView extends PresenterContract<RedEnvelopePresenter> {
    void setRefreshing(boolean isRefreshing);
    void showErrorById(int errMsg);
    void showErrorMessage(CharSequence errMsg);
    void showEmptyMessage(int errMsg);
    void showRedEnvelopes(CouponList redEnvelopes);
    void showToast(CharSequence msg, int location);
    void showToastById(int msgId, int location);
    void purchaseSpace();
}
