/*
 * Groups the interfaces of the safe box check screen: the Repository supplies the check as an
 * Observable, the Presenter runs it, and View2 shows loading and messages and then opens the next
 * screen.
 */
package com.qihoo.cloudisk.function.safebox.check;

import com.qihoo.cloudisk.base.BasePresenter;
import com.qihoo.cloudisk.mvp.MvpView;

import rx.Observable;

public class SafeBoxCheckContract {
    interface Presenter extends BasePresenter {
    }

    /**
     * The shown repository emits only true on success and reports server failures as ApiException
     * errors.
     */
    interface Repository {
        /**
         * 用于获取「检查保险箱是否开通」这个接口的 Observable。
         */
        Observable<Boolean> checkOpen();
    }

    interface View2 extends MvpView<Presenter> {

        /**
         * 显示 Loading。
         */
        void showLoading(boolean visible);

        /**
         * 显示消息。
         */
        void showMessage(String msg, int duration);

        /**
         * 打开保险箱开通界面。
         */
        void openSafeBox();

        /**
         * 打开密码输入界面。
         */
        void openPasswordInput();

        /**
         * 打开文件列表界面。
         */
        void openFileList();

        /**
         * 完成。
         */
        void finish();
    }
}
