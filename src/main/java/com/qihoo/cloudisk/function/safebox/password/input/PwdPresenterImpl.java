/*
 * Runs the password check: submitPassword hashes the text through the model, chains the server
 * check with flatMap and maps the outcome onto the view. While a check runs, the submit button is
 * disabled and the loading dialog shown; both are undone when it completes or fails. The last
 * submitted text is kept so that onVisibilityChanged(true) can resend it after a mobile number is
 * bound. Every subscription goes into one CompositeSubscription, which destroy clears.
 */
package com.qihoo.cloudisk.function.safebox.password.input;

import com.qihoo.cloudisk.function.safebox.password.PasswordState;
import com.qihoo.cloudisk.sdk.net.ApiException;
import com.qihoo.cloudisk.utils.RxUtils;
import com.qihoo.cloudisk.utils.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class PwdPresenterImpl implements SafeBoxPwdContract.PwdPresenter {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final SafeBoxPwdContract.PwdView view;
    private final SafeBoxPwdContract.PwdModel repository;

    /**
     * Raw text from the last submitPassword call; null until the first submit, which makes
     * onVisibilityChanged do nothing before then.
     */
    private String pendingPassword;

    public PwdPresenterImpl(SafeBoxPwdContract.PwdView view, SafeBoxPwdContract.PwdModel repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void submitPassword(String password) {
        this.pendingPassword = password;
        // Each call starts and adds a new subscription; earlier checks still running are not
        // cancelled.
        Subscription subscribe = repository.encryptPassword(password)
                .flatMap(new Func1<String, Observable<PasswordState>>() {
                    @Override
                    public Observable<PasswordState> call(String pwd) {
                        return repository.checkPassword(pwd);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        view.setSubmitEnabled(false);
                        view.showLoading(true);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        view.setSubmitEnabled(true);
                        view.showLoading(false);
                    }
                })
                .subscribe(new Action1<PasswordState>() {
                    @Override
                    public void call(PasswordState result) {
                        // A rejected state shows its hint only when the hint is non-empty. An
                        // accepted state opens the safe box and then closes this page, in that
                        // order.
                        if (!result.isEnabled() && !StringUtils.isEmpty(result.getHint())) {
                            view.showError(result.getHint());
                        }
                        if (result.isEnabled()) {
                            view.navigateToSafeBox();
                            view.finishPage();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An ApiException can both open the bind-mobile screen and show its
                        // message. Other throwables show their message only when it is non-empty.
                        if (throwable instanceof ApiException) {
                            final ApiException error = (ApiException) throwable;
                            // the account has no bound mobile number yet
                            if (error.getCode() == 31100) {
                                view.navigateToBindMobile();
                            }
                            if (!StringUtils.isEmpty(error.getMsg())) {
                                view.showError(error.getMsg());
                            }
                        } else if (!StringUtils.isEmpty(throwable.getMessage())) {
                            view.showError(throwable.getMessage());
                        }
                    }
                });
        subscriptions.add(subscribe);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Resends only when the bind succeeded and a password was submitted before; it goes
        // through submitPassword, so hashing and UI state run again.
        if (visible && pendingPassword != null) {
            submitPassword(pendingPassword);
        }
    }

    @Override
    public void start() {
        // getAvatarUrl emits nothing when there is no user detail, so showAvatar is skipped.
        // Errors go to the shared RxUtils error action.
        Subscription subscribe = repository.getAvatarUrl()
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String imageUrl) {
                        view.showAvatar(imageUrl);
                    }
                }, RxUtils.getErrorAction());
        subscriptions.add(subscribe);
    }

    @Override
    public void destroy() {
        // clear unsubscribes every stored subscription but leaves the composite usable for later
        // adds.
        subscriptions.clear();
    }
}
