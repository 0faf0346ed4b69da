/*
 * Presenter contract for the old-password step, adding submitOldPwd to the start/stop lifecycle.
 */
package app.safebox.modify;

import app.mvp.status.Lifecycle;

public interface ModifyPwdPresenter2 extends Lifecycle {

    /**
     * 提交保险箱老密码
     */
    void submitOldPwd(String oldPwd);
}
