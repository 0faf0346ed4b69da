/*
 * Presenter contract for the open screen: the button click and the setup screens' results.
 */
package safebox.open;

import app.mvp.status.Lifecycle;

public interface OpenPresenter extends Lifecycle {

    /**
     * 用户点击开启按钮
     */
    void startOpen();

    /**
     * 用户首次设置安全保险箱
     */
    void onPwdSetResult(boolean finish);

    /**
     * 用户首次绑定手机
     */
    void onBindPhoneResult(boolean bound);
}
