/*
 * Thin adapter that fulfils the modify model by passing each call straight to a
 * SafeBoxPwdRepository, with no threading or error handling of its own.
 */
package app.safebox.modify;

import safebox.info.SafeBoxInfo;
import safebox.pwd.verify.SafeBoxPwdRepository;
import rx.Observable;

public class ModifyPwdModelImpl implements PwdModifyModel {


    private final SafeBoxPwdRepository remote;

    public ModifyPwdModelImpl(SafeBoxPwdRepository remote) {
        this.remote = remote;
    }

    @Override
    public Observable<SafeBoxInfo> verifyOldPwd(String oldMd5) {
        return remote.verifyPassword(oldMd5);
    }

    @Override
    public Observable<String> fetchSalt(String pwd) {
        return remote.encodePassword(pwd);
    }
}
