/*
 * Screen operations the open presenter calls: navigation to setup, binding, payment and the check
 * screen, plus loading, messages and button state.
 */
package safebox.open;

import app.mvp.status.PresenterContract;

public interface OpenView extends PresenterContract<OpenPresenter> {

    /**
     * 开始保险箱密码设置
     */
    void openPwdSetup();

    /**
     * 结束保险箱的部分开流程, 开始检查流程
     */
    void finishOpenCheck();

    void showLoading(boolean show);

    void showMessage(String message);

    void openBindPhone();

    void setOpenButtonEnabled(boolean enabled);

    void openPayPage();
}
