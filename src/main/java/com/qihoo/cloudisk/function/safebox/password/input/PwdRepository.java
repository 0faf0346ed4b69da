/*
 * Model for the password screen: it hashes the typed password with Md5Util on the computation
 * scheduler, turns SafeBoxClient's callback-based checkPass into an Observable and reads the
 * avatar URL from the current account. The presenter feeds encryptPassword's output into
 * checkPassword, so checkPass is given the hashed value rather than the typed text.
 */
package com.qihoo.cloudisk.function.safebox.password.input;

import weltatro.account.model.UserDetail;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.safebox.password.PasswordState;
import com.qihoo.cloudisk.sdk.core.safebox.api.SafeBoxClient;
import com.qihoo.cloudisk.sdk.core.safebox.model.CheckPassResult;
import com.qihoo.cloudisk.accountlib.util.Md5Util;
import com.qihoo.cloudisk.sdk.net.ApiException;
import com.qihoo.cloudisk.sdk.net.ResultCallback;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PwdRepository implements SafeBoxPwdContract.PwdModel {
    private final SafeBoxClient safeBoxApi;
    private final AccountManager accountManager;

    public PwdRepository(SafeBoxClient safeBoxApi, AccountManager accountManager) {
        this.safeBoxApi = safeBoxApi;
        this.accountManager = accountManager;
    }

    @Override
    public Observable<String> encryptPassword(String rawPwd) {
        // Emits the single input once; subscribeOn moves the hashing in map onto the computation
        // scheduler.
        return Observable.just(rawPwd)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String rawPwd) {
                        return Md5Util.md5(rawPwd);
                    }
                })
                .subscribeOn(Schedulers.computation());
    }

    @Override
    public Observable<PasswordState> checkPassword(final String hashPwd) {
        // Each subscription issues a new checkPass call. Success emits one PasswordState and
        // completes; failure emits an ApiException carrying the callback's code and message, which
        // the presenter inspects.
        return Observable.create(new Action1<Emitter<PasswordState>>() {
            @Override
            public void call(final Emitter<PasswordState> emitter) {
                safeBoxApi.checkPass(hashPwd, new ResultCallback<CheckPassResult>() {
                    @Override
                    public void onSuccess(CheckPassResult response) {
                        // Both branches carry the response message as the hint; only the enabled
                        // flag differs.
                        if (response.isPassed()) {
                            emitter.onNext(new PasswordState(true, response.getMsg()));
                        } else {
                            emitter.onNext(new PasswordState(false, response.getMsg()));
                        }
                        emitter.onCompleted();
                    }

                    @Override
                    public boolean onFailure(int code, String msg) {
                        emitter.onError(new ApiException(code, msg));
                        return true;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public Observable<String> getAvatarUrl() {
        // getUserDetail runs when the Observable is subscribed, not when it is built. A null
        // detail is filtered out, so the stream completes empty; a null imageUrl is not filtered.
        return Observable.just(accountManager)
                .map(new Func1<AccountManager, UserDetail>() {
                    @Override
                    public UserDetail call(AccountManager accountManager) {
                        return accountManager.getUserDetail();
                    }
                })
                .filter(new Func1<UserDetail, Boolean>() {
                    @Override
                    public Boolean call(UserDetail userDetail) {
                        return userDetail != null;
                    }
                })
                .map(new Func1<UserDetail, String>() {
                    @Override
                    public String call(UserDetail userDetail) {
                        return userDetail.imageUrl;
                    }
                });
    }
}
