package app.safebox.modify;

import safebox.info.SafeBoxInfo;
import rx.Observable;

/**
 * 修改保险箱密码
 */

public interface PwdModifyModel {

    /**
     * 验证保险箱旧密码
     */
    Observable<SafeBoxInfo> verifyOldPwd(String oldMd5);

    /**
     * 对保险箱密码进行编码
     */
    Observable<String> fetchSalt(String pwd);
}
