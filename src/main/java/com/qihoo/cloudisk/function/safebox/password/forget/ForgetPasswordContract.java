package com.qihoo.cloudisk.function.safebox.password.forget;

import com.qihoo.cloudisk.mvp.MvpView;
import com.qihoo.cloudisk.mvp.Presenter;
import com.qihoo.cloudisk.sdk.core.safebox.model.SafeBoxAuthContent;
import com.qihoo.cloudisk.sdk.core.safebox.model.SafeBoxSmsSendModel;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class ForgetPasswordContract {

    /**
     * While the auth content loads, the content stays hidden. openBindPhone must lead back to
     * ForgetPresenter.onAuthToggle with the bind result.
     */
    interface ForgetView extends MvpView<ForgetPresenter> {
        /**
         * @param visibility will toggle visibility of the content when the authentication model done.
         */
        void setContentVisible(boolean visibility);

        /**
         * open the bind phone dialog if call 'getAuthentication' return 31100, that means the safe box do not has bind phone.
         */
        void openBindPhone();

        void openSetPassword();

        void finishView();

        void setLoading(boolean loading);

        void showToast(String msg);

        void setPhone(CharSequence phone);

        void showCountdown(int second);

        void setSendEnabled(boolean enabled);
    }

    interface ForgetRepository {
        /**
         * Check authentication, if has already bind phone, it will emit the auth content.
         * if failure and error code is 31100, that means not bind phone yet.
         * if error code is other, treat it as exception.
         */
        Observable<SafeBoxAuthContent> fetchAuthContent();

        /**
         * Send a verification code to mobile
         *
         * @return interval, seconds count down to next send
         */
        Observable<SafeBoxSmsSendModel> sendSms();

        /**
         * Check captcha verification
         *
         * @return emit true means success
         */
        Observable<Boolean> verifyCaptcha(String captcha);

        /**
         * Emits the remaining count from start down to 0, the first one at once. The presenter
         * re-enables sending when it sees 0.
         */
        Observable<CountdownTick> countdown(int start, int interval, TimeUnit timeUnit);
    }


    /**
     * onAuthToggle(false) closes the screen, and onAuthToggle(true) fetches the auth content
     * again.
     */
    interface ForgetPresenter extends Presenter {

        /**
         * call this if user click the send captcha
         */
        void sendCaptcha();

        /**
         * call this on user click submit
         */
        void submitCaptcha(String captcha);

        /**
         * call this if user bind mobile(true) and skip(false)
         */
        void onAuthToggle(boolean hasBindPhone);
    }
}
