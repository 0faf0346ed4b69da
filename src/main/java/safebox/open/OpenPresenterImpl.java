/*
 * Drives the safe box opening flow for an OpenView through a SafeBoxRepository. A click runs one
 * RxJava chain: the VIP status decides between the pay page and a safe box status query, that
 * status decides between binding a phone, setting a password or opening the box, and the final
 * step becomes a single view call. A successful password setup triggers a separate open request.
 * Both chains disable the button and show loading while running, report server error messages, and
 * are held in one CompositeSubscription that stop() clears.
 */
package safebox.open;

import com.qihoo.cloudisk.R;

import weltatro.account.model.VipStatus;
import app.common.util.StringUtil2;
import app.net.api.BasicServerException;
import app.net.api.ServerResponseException;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class OpenPresenterImpl implements OpenPresenter {

    public final OpenView view;
    public final SafeBoxRepository repository;
    /**
     * clear() cancels everything yet keeps the container usable for later clicks, unlike
     * unsubscribe().
     */
    public final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Paired with terminateAction. The button stays disabled and loading shows from subscribe
     * until completion or error. Neither runs on unsubscribe, so stop() runs terminateAction
     * itself.
     */
    public final Action0 subscribeAction = new Action0() {
        @Override
        public void call() {
            view.setOpenButtonEnabled(false);
            view.showLoading(true);
        }
    };
    public final Action0 terminateAction = new Action0() {
        @Override
        public void call() {
            view.setOpenButtonEnabled(true);
            view.showLoading(false);
        }
    };
    public final Action1<Throwable> errorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            // Only server exceptions with a non-empty message produce feedback; any other
            // throwable is dropped silently, while doOnTerminate still restores the button.
            if (throwable instanceof BasicServerException) {
                // ServerExceptions has error message
                ServerResponseException exception = (BasicServerException) throwable;
                String errorMessage = exception.getErrorMessage();
                if (!StringUtil2.isEmpty(errorMessage)) {
                    view.showMessage(exception.getErrorMessage());
                }
            }
        }
    };
    /**
     * Applies the same subscribe/terminate pair that startOpen adds inline; onPwdSetResult uses
     * it.
     */
    public Observable.Transformer<Boolean, Boolean> loadingTransformer = new Observable.Transformer<Boolean, Boolean>() {
        @Override
        public Observable<Boolean> call(Observable<Boolean> observable) {
            return observable.doOnSubscribe(subscribeAction).doOnTerminate(terminateAction);
        }
    };

    public OpenPresenterImpl(OpenView view, SafeBoxRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void start() {
    }

    @Override
    public void onBindPhoneResult(boolean bound) {
        // A failed or cancelled binding leaves the screen as it is, with no message.
        if (bound) {
            // 绑定手机结束, 进入设置密码页面
            view.showToast(R.string.safe_box_bind_phone_success, 4);
            view.openPwdSetup();
        }
    }

    @Override
    public void startOpen() {
        // With SafeBoxRepositoryImpl, the VIP status is read when this call runs, and each click
        // builds and subscribes a new chain.
        Subscription subscription = repository.getVipStatus()
                .map(new Func1<VipStatus, OpenStep>() {
                    @Override
                    public OpenStep call(VipStatus openStep) {
                        // A free trial counts as not VIP, so a VALID_FREE_TRIAL user gets
                        // VIP_INVALID and is sent to the pay page; every other status continues.
                        if (openStep == VipStatus.NOT_VIP || openStep == VipStatus.VALID_FREE_TRIAL) {
                            return OpenStep.VIP_INVALID;
                        } else {
                            return OpenStep.VIP_VALID;
                        }
                    }
                }).flatMap(new Func1<OpenStep, Observable<OpenStep>>() {
                    @Override
                    public Observable<OpenStep> call(final OpenStep openStep) {
                        if (openStep == OpenStep.VIP_VALID) {
                            return repository.getSafeBoxStatus().map(new Func1<SafeBoxStatus, OpenStep>() {
                                @Override
                                public OpenStep call(SafeBoxStatus status) {
                                    // Traced from SafeBoxRepositoryImpl: success gives both flags
                                    // true, so HAS_SET_PWD; code 31300 gives pwdSet true and
                                    // phoneBound false, so NOT_SET_PWD; code 31100 gives both
                                    // false, so NOT_BIND_PHONE.
                                    if (status.getPwdSet()) {
                                        if (status.getPhoneBound()) {
                                            return OpenStep.HAS_SET_PWD;
                                        } else {
                                            return OpenStep.NOT_SET_PWD;
                                        }
                                    } else {
                                        return OpenStep.NOT_BIND_PHONE;
                                    }
                                }
                            });
                        } else {
                            // vip invalid
                            return Observable.just(openStep);
                        }
                    }
                }).flatMap(new Func1<OpenStep, Observable<OpenStep>>() {
                    @Override
                    public Observable<OpenStep> call(OpenStep openStep) {
                        // Only HAS_SET_PWD triggers the open request and is replaced by its
                        // result; the other steps pass through unchanged.
                        if (openStep == OpenStep.HAS_SET_PWD) {
                            return repository.openSafeBox().map(new Func1<Boolean, OpenStep>() {
                                @Override
                                public OpenStep call(Boolean success) {
                                    return success ? OpenStep.OPEN_SUCCESS : OpenStep.OPEN_FAIL;
                                }
                            });
                        } else {
                            return Observable.just(openStep);
                        }
                    }
                }).doOnSubscribe(subscribeAction).doOnTerminate(terminateAction).subscribe(new Action1<OpenStep>() {
                    @Override
                    public void call(OpenStep openStep) {
                        switch (openStep) {
                            case NOT_BIND_PHONE:
                                // 去绑定手机
                                view.openBindPhone();
                                break;
                            case NOT_SET_PWD:
                                // 去设置密码
                                view.openPwdSetup();
                                break;
                            case HAS_SET_PWD:
                                // 不应该到这里, open封装到flatMap之前了
                                break;
                            case OPEN_FAIL:
                                view.showToast(R.string.open_safe_box_fail, 2);
                                break;
                            case OPEN_SUCCESS:
                                view.finishOpenCheck();
                                break;
                            case VIP_INVALID:
                                view.openPayPage();
                                break;
                            // The first flatMap always replaces VIP_VALID with a status step, so
                            // this case does nothing.
                            case VIP_VALID:
                                break;
                        }
                    }
                }, errorAction);
        subscriptions.add(subscription);
    }

    @Override
    public void onPwdSetResult(boolean finish) {
        if (finish) {
            // 设置密码返回成功, 开启保险箱
            Subscription subscription = repository.openSafeBox().compose(loadingTransformer).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean success) {
                    if (success) {
                        view.finishOpenCheck();
                    } else {
                        view.showToast(R.string.open_safe_box_fail, 2);
                    }
                }
            }, errorAction);
            subscriptions.add(subscription);
        } else {
            view.showToast(R.string.safe_box_pwd_set_not_finish, 3);
        }
    }

    @Override
    public void stop() {
        // Runs even when nothing was pending, so every stop re-enables the button and dismisses
        // any loading dialog.
        subscriptions.clear();
        terminateAction.call();
    }

    /**
     * VIP_INVALID and VIP_VALID come from the VIP check, the next three from the status check, and
     * OPEN_SUCCESS or OPEN_FAIL from the open request.
     */
    public enum OpenStep {
        NOT_BIND_PHONE, NOT_SET_PWD, HAS_SET_PWD, OPEN_SUCCESS, OPEN_FAIL, VIP_INVALID, VIP_VALID;
    }
}
