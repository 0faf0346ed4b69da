/*
 * Callbacks the setup presenter drives: the title, the submit button state, the loading dialog,
 * error text and the exit on success.
 */
package app.safebox.setup;

import app.mvp.status.PresenterContract;

public interface PwdSetupView extends PresenterContract<PwdSetupPresenter> {

    /**
     * 设置提交按钮状态
     */
    void setSubmitEnabled(boolean enabled);

    /**
     * 显示加载
     */
    void showLoading(boolean loading);

    /**
     * 显示错误
     */
    void showError(String msg);

    /**
     * 设置标题
     */
    void setTitleRes(int res);

    /**
     * 设置成功
     */
    void onSetupSuccess();
}
