/*
 * Carries out the password steps for the setup screen against SafeBoxManager. hashPwd turns the
 * typed password into an MD5 hex string on the computation scheduler. The other three calls send a
 * hash to the server and report the outcome as a SafeBoxInfo. Failures from those three come back
 * as an unsuccessful SafeBoxInfo carrying a message, not as an error signal, so the presenter's
 * result handler sees them. The Context is used only to load the fallback network error string.
 */
package app.safebox.setup;

import android.content.Context;

import app.common.dialog.DigestUtils;
import app.common.network.BooleanResponse;
import app.net.api.BasicServerException;
import app.net.api.ResultCallback;
import app.net.api.ServerResponseException;
import safebox.info.SafeBoxInfo;
import cloud.cyvizo.api.SafeBoxManager;

import com.qihoo.cloudisk.R;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * model for setup pwd
 */

public class PwdSetupModelImpl implements PwdSetupModel {
    private final SafeBoxManager repo;
    private final Context context;
    public PwdSetupModelImpl(SafeBoxManager repo, Context context) {
        this.repo = repo;
        this.context = context;
    }

    @Override
    public Observable<String> hashPwd(String pwd) {
        // Going through just and map means the hash is computed only on subscription, and
        // subscribeOn moves that work off the calling thread.
        return Observable.just(pwd)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return DigestUtils.md5Hex(s);
                    }
                })
                .subscribeOn(Schedulers.computation());
    }

    @Override
    public Observable<SafeBoxInfo> verifyPwdPair(String oldMD5, String newMD5) {
        // On success, the response's data flag becomes hasPassword, with no message.
        return repo.changePassword(oldMD5, newMD5)
                .map(new Func1<BooleanResponse, SafeBoxInfo>() {
                    @Override
                    public SafeBoxInfo call(BooleanResponse stringBooleanResponse) {
                        return new SafeBoxInfo(stringBooleanResponse.data, null);
                    }
                })
                .onErrorReturn(new Func1<Throwable, SafeBoxInfo>() {
                    @Override
                    public SafeBoxInfo call(Throwable throwable) {
                        if (throwable instanceof BasicServerException) {
                            ServerResponseException ex = (BasicServerException) throwable;
                            return new SafeBoxInfo(false, ex.getErrorMessage());
                        } else {
                            return new SafeBoxInfo(false, context.getString(R.string.net_bad));
                        }
                    }
                });
    }

    @Override
    public Observable<SafeBoxInfo> setupPwd(final String pwd) {
        // Bridges the callback API to an Observable: each callback emits one SafeBoxInfo and
        // completes, and LATEST keeps only the newest item if the subscriber falls behind.
        return Observable.create(new Action1<Emitter<SafeBoxInfo>>() {
            @Override
            public void call(final Emitter<SafeBoxInfo> emitter) {
                repo.resetPassword(pwd, new ResultCallback<BooleanResponse>() {
                    @Override
                    public boolean onFailure(int errorCode, String errorMsg) {
                        // A failure becomes an unsuccessful result carrying errorMsg, so the
                        // stream completes normally instead of erroring.
                        emitter.onNext(new SafeBoxInfo(false, errorMsg));
                        emitter.onCompleted();
                        return true;
                    }

                    @Override
                    public void onSuccess(BooleanResponse result) {
                        emitter.onNext(new SafeBoxInfo(result.data, null));
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public Observable<SafeBoxInfo> resetPwd(final String pwd) {
        // Uses the same callback bridge and failure handling as setupPwd, around a different
        // repository call.
        return Observable.create(new Action1<Emitter<SafeBoxInfo>>() {
            @Override
            public void call(final Emitter<SafeBoxInfo> emitter) {
                repo.setPassword(pwd, new ResultCallback<BooleanResponse>() {
                    @Override
                    public boolean onFailure(int errorCode, String errorMsg) {
                        emitter.onNext(new SafeBoxInfo(false, errorMsg));
                        emitter.onCompleted();
                        return true;
                    }

                    @Override
                    public void onSuccess(BooleanResponse result) {
                        emitter.onNext(new SafeBoxInfo(result.data, null));
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }
}
