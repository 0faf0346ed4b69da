/*
 * Contract for submitting a new password pair, plus the old hash the modify flow needs.
 */
package app.safebox.setup;

import app.mvp.status.Lifecycle;

public interface PwdSetupPresenter extends Lifecycle {

    void submit(String pwd, String pwdAgain);

    /**
     * 设置旧密码，用以验证新密码的有效性
     */
    void setOldPwd(String oldMD5);
}
