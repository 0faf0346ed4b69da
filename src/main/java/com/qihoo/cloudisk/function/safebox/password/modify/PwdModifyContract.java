/*
 * Declares the view, presenter and model roles for re-entering the current safe box password,
 * where the model hashes and checks it before the view moves on.
 */
package com.qihoo.cloudisk.function.safebox.password.modify;

import com.qihoo.cloudisk.function.safebox.password.PasswordState;
import com.qihoo.cloudisk.mvp.MvpView;

import rx.Observable;

public class PwdModifyContract {
    interface View2 extends MvpView<Presenter> {
        void showLoading(boolean loading);
        void showError(String errMsg);
        /**
         * Receives the hash that the typed password was checked with.
         */
        void navigateToSetup(String oldPwdMd5);
        void onVerified();
    }

    interface Presenter extends com.qihoo.cloudisk.mvp.Presenter {
        void verify(String pwd);
    }

    interface Model {
        Observable<String> hashPassword(String pwd);
        Observable<PasswordState> verifyPassword(String pwd);
    }
}
