/*
 * Defines the coupon screen's model-view-presenter contract. The model exposes the coupon list as
 * an Observable, and the presenter loads it and drives the view. The view renders the loading
 * state, the list, counts, page totals, an empty state, messages and toasts.
 */
package com.qihoo.cloudisk.function.invite.coupon;

import com.qihoo.cloudisk.function.invite.api.Coupon;
import com.qihoo.cloudisk.function.invite.api.CouponList;
import com.qihoo.cloudisk.mvp.MvpView;
import com.qihoo.cloudisk.mvp.Presenter;

import rx.Observable;

public interface CouponContract {
    interface CouponModel {
        Observable<CouponList> getCoupons();
    }

    interface CouponView extends MvpView<CouponPresenter> {
        void setLoading(boolean loading);

        void showCoupons(CouponList coupons);

        void showCouponCount(int count);

        void showTotalPages(int pages);

        void showEmptyState();

        void showMessage(CharSequence message);

        void showToast(CharSequence text, int duration);
    }

    interface CouponPresenter extends Presenter {
        void loadCoupons();

        void setCallback(Coupon callback);
    }
}
