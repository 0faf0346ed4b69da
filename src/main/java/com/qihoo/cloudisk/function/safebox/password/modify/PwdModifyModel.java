/*
 * Adapts the shared password repository to this screen's model role. Hashing goes to
 * encryptPassword and checking goes to checkPassword, and each repository observable is returned
 * unchanged.
 */
package com.qihoo.cloudisk.function.safebox.password.modify;

import com.qihoo.cloudisk.function.safebox.password.PasswordState;
import com.qihoo.cloudisk.function.safebox.password.input.SafeBoxPwdContract.PwdModel;

import rx.Observable;

public class PwdModifyModel implements PwdModifyContract.Model {
    private final PwdModel repository;

    public PwdModifyModel(PwdModel repository) {
        this.repository = repository;
    }

    @Override public Observable<String> hashPassword(String pwd) {
        return repository.encryptPassword(pwd);
    }

    @Override public Observable<PasswordState> verifyPassword(String pwd) {
        return repository.checkPassword(pwd);
    }
}
