/*
 * Declares the roles for a screen that takes a new password twice and, depending on an action
 * code, sets, changes or checks it through the model.
 */
package com.qihoo.cloudisk.function.safebox.password.setup;

import com.qihoo.cloudisk.function.safebox.password.PasswordState;
import com.qihoo.cloudisk.mvp.MvpView;

import rx.Observable;

public class PwdSetupContract {
    interface View2 extends MvpView<Presenter> {
        void showError(String msg);
        void showLoading(boolean loading);
        void finishWithResult();
        void setTitle(int titleId);
        void setSubmitEnabled(boolean enabled);
    }

    interface Presenter extends com.qihoo.cloudisk.mvp.Presenter {
        /**
         * Action codes the presenter compares with its mode; any value other than 1 or 2 is
         * handled as setup.
         */
        int ACTION_VERIFY = 1;
        int ACTION_MODIFY = 2;
        int ACTION_SETUP = 0;

        String EXTRA_ACTION = "PASSWORD_SETUP_ACTION";

        /**
         * Must be called before submit in modify mode.
         */
        void setOldPwdMd5(String oldPwdMd5);

        void submit(String first, String second);
    }

    interface Model {
        Observable<PasswordState> checkPassword(String pwd);

        Observable<PasswordState> changePassword(String oldPwdMd5, String pwd);

        Observable<PasswordState> setPassword(String pwd);

        Observable<String> hashPassword(String first);
    }
}
