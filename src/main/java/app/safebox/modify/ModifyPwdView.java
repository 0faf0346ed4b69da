/*
 * Callbacks the old-password presenter drives: loading, error text, closing the screen, and
 * opening setup with the encoded old value.
 */
package app.safebox.modify;

import app.mvp.status.PresenterContract;

/**
 * 保险箱修改密码
 */

public interface ModifyPwdView extends PresenterContract<ModifyPwdPresenter2> {

    void showLoading(boolean loading);

    void showError(String msg);

    /**
     * 结束页面
     */
    void finish();

    /**
     * 跳转修改密码
     */
    void openSetupPwd(String md5Old);
}
