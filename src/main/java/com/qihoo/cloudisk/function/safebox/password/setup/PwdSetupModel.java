/*
 * Wraps the safe box client so that each of the three server operations yields a single
 * PasswordState. Its enabled flag is the server's boolean result, and its hint carries a failure
 * message. Callback-based client calls are bridged with Observable.create. The observable-based
 * change call has its errors mapped into a state, so reported failures reach subscribers as values
 * rather than errors. Hashing runs on the computation scheduler.
 */
package com.qihoo.cloudisk.function.safebox.password.setup;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.safebox.password.PasswordState;
import com.qihoo.cloudisk.sdk.core.safebox.api.SafeBoxClient;
import com.qihoo.cloudisk.accountlib.util.Md5Util;
import com.qihoo.cloudisk.sdk.net.ApiException;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.model.BooleanModel;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PwdSetupModel implements PwdSetupContract.Model {
    private final SafeBoxClient safeBoxApi;
    /**
     * Used only to look up the fallback network error text.
     */
    private final Context context;

    public PwdSetupModel(SafeBoxClient safeBoxApi, Context context) {
        this.safeBoxApi = safeBoxApi;
        this.context = context;
    }

    @Override public Observable<PasswordState> checkPassword(final String password) {
        // Sends the given value through the client's resetPass call; PwdSetupPresenter passes it
        // already hashed.
        return Observable.create(new Action1<Emitter<PasswordState>>() {
            @Override public void call(final Emitter<PasswordState> emitter) {
                safeBoxApi.resetPass(password, new ResultCallback<BooleanModel>() {
                    @Override public void onSuccess(BooleanModel booleanModel) {
                        // A success whose data is false still yields a state, for example (false,
                        // null), which the presenter turns into the not-finished toast.
                        emitter.onNext(new PasswordState(booleanModel.data, null));
                        emitter.onCompleted();
                    }

                    @Override public boolean onFailure(int retCode, String msg) {
                        // A failure becomes a state with enabled false and the server message as
                        // hint, so the stream completes normally instead of erroring.
                        emitter.onNext(new PasswordState(false, msg));
                        emitter.onCompleted();
                        return true;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override public Observable<PasswordState> setPassword(final String password) {
        return Observable.create(new Action1<Emitter<PasswordState>>() {
            @Override public void call(final Emitter<PasswordState> emitter) {
                // Same bridging as checkPassword, but through the client's setPass call.
                safeBoxApi.setPass(password, new ResultCallback<BooleanModel>() {
                    @Override public void onSuccess(BooleanModel booleanModel) {
                        emitter.onNext(new PasswordState(booleanModel.data, null));
                        emitter.onCompleted();
                    }

                    @Override public boolean onFailure(int retCode, String msg) {
                        emitter.onNext(new PasswordState(false, msg));
                        emitter.onCompleted();
                        return true;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override public Observable<PasswordState> changePassword(String oldPwdMd5, String password) {
        // Both arguments are hashes: the old one checked on the modify screen and the new one just
        // computed.
        return safeBoxApi.changePass(oldPwdMd5, password)
                .map(new Func1<BooleanModel, PasswordState>() {
                    @Override public PasswordState call(BooleanModel booleanModel) {
                        return new PasswordState(booleanModel.data, null);
                    }
                })
                .onErrorReturn(new Func1<Throwable, PasswordState>() {
                    @Override public PasswordState call(Throwable throwable) {
                        if (throwable instanceof ApiException) {
                            ApiException e = (ApiException) throwable;
                            return new PasswordState(false, e.getMsg());
                        }

                        return new PasswordState(false, context.getString(R.string.net_bad));
                    }
                });
    }

    @Override public Observable<String> hashPassword(String first) {
        return Observable.just(first)
                .map(new Func1<String, String>() {
                    @Override public String call(String s) {
                        return Md5Util.md5(s);
                    }
                })
                .subscribeOn(Schedulers.computation());
    }
}
