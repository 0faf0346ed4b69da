package app.safebox.setup;

import safebox.info.SafeBoxInfo;
import rx.Observable;

/**
 * model for setup pwd
 */

public interface PwdSetupModel {

    /**
     * hash pwd from original password
     */
    Observable<String> hashPwd(String pwd);

    /**
     * 修改密码
     */
    Observable<SafeBoxInfo> verifyPwdPair(String oldMD5, String newMD5);

    /**
     * 设置密码
     */
    Observable<SafeBoxInfo> setupPwd(String md5Password);

    /**
     * 重置密码
     */
    Observable<SafeBoxInfo> resetPwd(String md5Password);
}
