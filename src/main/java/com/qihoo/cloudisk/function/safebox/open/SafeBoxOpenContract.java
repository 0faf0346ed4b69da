/*
 * Declares the roles of the safe box opening screen. The model gives VIP state, safe box status
 * and unlock as Observables. The presenter reacts to the open click and to password and phone
 * binding results. The view shows progress and errors and moves to the next screen.
 */
package com.qihoo.cloudisk.function.safebox.open;

import weltatro.account.model.VipStatus;
import com.qihoo.cloudisk.mvp.MvpView;
import com.qihoo.cloudisk.mvp.Presenter;

import rx.Observable;

public interface SafeBoxOpenContract {

    // 0.获取安全箱信息
    // 1.判断是否绑定手机
    interface SafeBoxOpenModel {

        Observable<SafeBoxStatus> getSafeBoxStatus();

        Observable<Boolean> unlockSafeBox();

        Observable<VipStatus> getVipState();
    }

    interface SafeBoxOpenPresenter extends Presenter {

        void onPwdSetResult(boolean success);

        void startOpen();

        void onPhoneBindResult(boolean success);
    }

    interface SafeBoxOpenView extends MvpView<SafeBoxOpenPresenter> {

        void showError(String error);

        void setOpenEnabled(boolean enabled);

        void showProgress(boolean show);

        void navigateToCheck();

        void goBindPhone();

        void goBuyVip();

        void goSetPassword();
    }

}
