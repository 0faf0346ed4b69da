/*
 * Verifies the current safe box password. The model hashes the typed text, the model then checks
 * the hash, and the outcome travels with the hash as a VerifyResult to the subscriber. A positive
 * check opens the setup screen with that hash and closes this one. A negative check with a hint,
 * or an ApiException with a message, is shown as an error. Every verification is held in one
 * CompositeSubscription, which destroy clears.
 */
package com.qihoo.cloudisk.function.safebox.password.modify;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.safebox.password.PasswordState;
import com.qihoo.cloudisk.sdk.net.ApiException;
import com.qihoo.cloudisk.utils.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class PwdModifyPresenter implements PwdModifyContract.Presenter {
    private PwdModifyContract.View2 view;
    private CompositeSubscription subscriptions;
    private PwdModifyContract.Model model;

    public PwdModifyPresenter(PwdModifyContract.View2 view, PwdModifyContract.Model model) {
        this.view = view;
        this.model = model;
        subscriptions = new CompositeSubscription();
    }

    @Override public void verify(String pwd) {
        // Nothing cancels an earlier call, so two quick submits run two verifications side by
        // side.
        subscriptions.add(model.hashPassword(pwd)
                .flatMap(new Func1<String, Observable<VerifyResult>>() {
                    // The hash is captured here so it survives the map from PasswordState to
                    // VerifyResult, because the state alone does not carry it.
                    @Override public Observable<VerifyResult> call(final String hash) {
                        return model.verifyPassword(hash)
                                .map(new Func1<PasswordState, VerifyResult>() {
                                    @Override public VerifyResult call(PasswordState result) {
                                        return new VerifyResult(result, hash);
                                    }
                                });
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override public void call() {
                        view.showLoading(true);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override public void call() {
                        view.showLoading(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VerifyResult>() {
                    @Override public void call(VerifyResult verifyResult) {
                        // An enabled state means the check passed. A disabled state with an empty
                        // hint produces no message at all.
                        if (verifyResult.result.isEnabled()) {
                            view.navigateToSetup(verifyResult.pwdMd5);
                            view.onVerified();
                        } else if (!StringUtils.isEmpty(verifyResult.result.getHint())) {
                            view.showError(verifyResult.result.getHint());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        // Server errors show their own message only if it is non-empty; any other
                        // throwable shows the generic network string.
                        if (throwable instanceof ApiException) {
                            throwable.printStackTrace();
                            ApiException exception = (ApiException) throwable;
                            if (!StringUtils.isEmpty(exception.getMsg())) {
                                view.showError(exception.getMsg());
                            }
                        } else {
                            throwable.printStackTrace();
                            view.showToast(R.string.network_unKnow, 2);
                        }
                    }
                }));
    }

    @Override public void destroy() {
        subscriptions.clear();
    }

    @Override public void start() {

    }

    /**
     * Pairs the check result with the hash it was made for, so navigateToSetup gets exactly the
     * hash that was checked.
     */
    class VerifyResult {
        PasswordState result;
        String pwdMd5;

        VerifyResult(PasswordState result, String pwdMd5) {
            this.result = result;
            this.pwdMd5 = pwdMd5;
        }
    }
}
