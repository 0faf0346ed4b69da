/*
 * Groups the three roles of the password-entry screen: the view that PwdFragment implements, the
 * presenter that PwdPresenterImpl implements and the model that PwdRepository implements. PwdView
 * and PwdPresenter are package-private, while PwdModel is public.
 */
package com.qihoo.cloudisk.function.safebox.password.input;

import com.qihoo.cloudisk.function.safebox.password.PasswordState;
import com.qihoo.cloudisk.mvp.MvpView;
import com.qihoo.cloudisk.mvp.Presenter;

import rx.Observable;

public class SafeBoxPwdContract {
    interface PwdView extends MvpView<PwdPresenter> {
        void showLoading(boolean visible);

        void showError(String errorMsg);

        void navigateToSafeBox();

        void navigateToBindMobile();

        void setSubmitEnabled(boolean enabled);

        void showAvatar(String imageUrl);

        void finishPage();
    }

    interface PwdPresenter extends Presenter {
        void submitPassword(String password);

        /**
         * Receives the bind-mobile result from the view; true makes the presenter resend the last
         * password.
         */
        void onVisibilityChanged(boolean visible);
    }

    public interface PwdModel {

        Observable<String> encryptPassword(String rawPwd);

        /**
         * Expects the output of encryptPassword, not the raw text.
         */
        Observable<PasswordState> checkPassword(String hashedPwd);

        Observable<String> getAvatarUrl();
    }

}
