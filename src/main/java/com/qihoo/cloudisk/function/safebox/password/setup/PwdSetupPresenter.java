/*
 * Validates a new password typed twice, hashes it, and sends it to the model as a set, change or
 * check, depending on the mode fixed at construction. Results come back on the main thread. An
 * enabled state finishes the screen with a result; otherwise the hint or a generic toast is shown.
 * In modify mode, setOldPwdMd5 must run before submit. Pending requests are held in a
 * CompositeSubscription, which destroy clears.
 */
package com.qihoo.cloudisk.function.safebox.password.setup;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.safebox.password.PasswordState;
import com.qihoo.cloudisk.utils.RxUtils;
import com.qihoo.cloudisk.utils.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class PwdSetupPresenter implements PwdSetupContract.Presenter {
    private final PwdSetupContract.View2 view;
    private final PwdSetupContract.Model model;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Hash of the current password; read only in modify mode.
     */
    private String oldMd5;

    private int mode;

    public PwdSetupPresenter(PwdSetupContract.View2 view, PwdSetupContract.Model model, int mode) {
        this.view = view;
        this.model = model;
        this.mode = mode;
    }

    @Override public void setOldPwdMd5(String oldPwdMd5) {
        this.oldMd5 = oldPwdMd5;
    }

    @Override public void submit(String first, String second) {
        // Length bounds are inclusive, 6 to 20. "abc12" (5 characters) and any 21-character entry
        // are rejected, while "abc123" passes.
        if (first.length() < 6 || second.length() < 6 || first.length() > 20
                || second.length() > 20) {
            view.showToast(R.string.safe_box_pwd_length_invalid, 3);
            return;
        }

        // Checked after length, so two short inputs that differ get the length message, not the
        // mismatch one.
        if (!first.equals(second)) {
            view.showToast(R.string.safe_box_pwd_not_same, 3);
            return;
        }

        // Runs only after both entries match, so checking the first one alone covers both.
        if (StringUtils.isAllSameChar(first)) {
            view.showToast(R.string.pwd_all_same_char_warn, 3);
            return;
        }

        // Wrapping the input in just and flatMap defers model.hashPassword until subscription, so
        // any hashing error reaches the error action.
        Subscription subscription = Observable.just(first)
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override public Observable<String> call(String pwd) {
                        return model.hashPassword(pwd);
                    }
                })
                .flatMap(new Func1<String, Observable<PasswordState>>() {
                    @Override public Observable<PasswordState> call(String pwdMd5) {
                        // A modify without a prior setOldPwdMd5 throws here, and the stream
                        // delivers that as an error to RxUtils.getErrorAction().
                        if (mode == PwdSetupContract.Presenter.ACTION_MODIFY) {
                            if (oldMd5 == null) {
                                throw new IllegalStateException("old md5 is null");
                            }

                            return model.changePassword(oldMd5, pwdMd5);
                        } else if (mode == PwdSetupContract.Presenter.ACTION_VERIFY) {
                            return model.checkPassword(pwdMd5);
                        } else { // setup
                            return model.setPassword(pwdMd5);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override public void call() {
                        view.showLoading(true);
                        view.setSubmitEnabled(false);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override public void call() {
                        view.showLoading(false);
                        view.setSubmitEnabled(true);
                    }
                })
                .subscribe(new Action1<PasswordState>() {
                    @Override public void call(PasswordState result) {
                        // A disabled state with a non-empty hint shows that hint; with no hint,
                        // the not-finished toast appears instead.
                        if (result.isEnabled()) {
                            view.finishWithResult();
                        } else if (!StringUtils.isEmpty(result.getHint())) {
                            view.showError(result.getHint());
                        } else {
                            view.showToast(R.string.safe_box_pwd_set_not_finish, 3);
                        }
                    }
                }, RxUtils.getErrorAction());

        subscriptions.add(subscription);
    }

    @Override public void start() {
        // Only setup mode gets the setup title; verify and modify modes both use the modify title.
        if (mode == PwdSetupContract.Presenter.ACTION_SETUP) {
            view.setTitle(R.string.safe_box_setup_pwd);
        } else {
            view.setTitle(R.string.safe_box_modify_pwd);
        }
    }

    @Override public void destroy() {
        subscriptions.clear();
    }
}
