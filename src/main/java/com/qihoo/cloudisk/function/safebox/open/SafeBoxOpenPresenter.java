/*
 * Decides what opening the safe box needs and drives the view from the answer. startOpen chains
 * three requests: VIP state first, a status query only for a valid VIP, and an unlock only when
 * the phone is bound and a password is set. A stage that is skipped passes the earlier result on
 * unchanged, so the final OpenResult tells where the chain stopped, and handleResult turns it into
 * one view action. Requests disable the button and show progress while they run, and all
 * subscriptions go into one CompositeSubscription that destroy clears.
 */
package com.qihoo.cloudisk.function.safebox.open;

import weltatro.account.model.VipStatus;
import com.qihoo.cloudisk.sdk.net.ApiException;
import com.qihoo.cloudisk.utils.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SafeBoxOpenPresenter implements SafeBoxOpenContract.SafeBoxOpenPresenter {
    /**
     * clear() in destroy unsubscribes its members but leaves the composite usable for later adds.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * VIP_VALID and HAS_SET_PWD are intermediate: the next stage replaces them with a status
     * result or OPEN_SUCCESS or OPEN_FAIL. The other values reach handleResult.
     */
    enum OpenResult {
        NOT_BIND_PHONE,
        NOT_SET_PWD,
        HAS_SET_PWD,
        OPEN_SUCCESS,
        OPEN_FAIL,
        VIP_INVALID,
        VIP_VALID
    }

    private final SafeBoxOpenContract.SafeBoxOpenView view;
    private final SafeBoxOpenContract.SafeBoxOpenModel model;
    /**
     * Disables the open button and shows progress for the length of a request. onOpenEnd runs
     * through doOnTerminate, so only completion or an error reverses this; unsubscribing alone
     * does not, so destroy() runs onOpenEnd itself.
     */
    private final Action0 onOpenStart = new Action0() {
        @Override
        public void call() {
            view.setOpenEnabled(false);
            view.showProgress(true);
        }
    };
    /**
     * Reverses onOpenStart. It runs on completion or error and is also called directly by destroy.
     */
    private final Action0 onOpenEnd = new Action0() {
        @Override
        public void call() {
            view.setOpenEnabled(true);
            view.showProgress(false);
        }
    };

    /**
     * Only an ApiException with a non-empty message is shown; other errors show nothing. onOpenEnd
     * still runs through doOnTerminate.
     */
    private final Action1<Throwable> errorHandler = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            if (throwable instanceof ApiException) {
                ApiException exception = (ApiException) throwable;
                if (!StringUtils.isEmpty(exception.getMsg())) {
                    view.showError(exception.getMsg());
                }
            }
        }
    };

    public SafeBoxOpenPresenter(SafeBoxOpenContract.SafeBoxOpenView view, SafeBoxOpenContract.SafeBoxOpenModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void startOpen() {
        // Stages run in order: VIP check, status check, unlock. doOnSubscribe and doOnTerminate
        // wrap the whole chain in a single progress period.
        Subscription subscription = model.getVipState()
                .map(new Func1<VipStatus, OpenResult>() {
                    @Override
                    public OpenResult call(VipStatus vipState) {
                        return toVipResult(vipState);
                    }

                    public OpenResult toVipResult(VipStatus vipState) {
                        // NOT_VIP and VALID_FREE_TRIAL both count as invalid; any other status
                        // counts as valid.
                        return (vipState == VipStatus.NOT_VIP
                                || vipState == VipStatus.VALID_FREE_TRIAL) ?
                                OpenResult.VIP_INVALID :
                                OpenResult.VIP_VALID;
                    }
                }).flatMap(new Func1<OpenResult, Observable<OpenResult>>() {
                    @Override
                    public Observable<OpenResult> call(OpenResult openResult) {
                        return checkSafeBoxStatus(openResult);
                    }

                    public Observable<OpenResult> checkSafeBoxStatus(OpenResult openResult) {
                        // Any result other than VIP_VALID skips the status query and is passed on
                        // by Observable.just.
                        if (openResult == OpenResult.VIP_VALID) {
                            return model.getSafeBoxStatus()
                                    .map(new Func1<SafeBoxStatus, OpenResult>() {
                                        @Override
                                        public OpenResult call(SafeBoxStatus safeBoxStatus) {
                                            return toStatusResult(safeBoxStatus);
                                        }

                                        public OpenResult toStatusResult(SafeBoxStatus safeBoxStatus) {
                                            OpenResult openResult;
                                            // The phone is checked before the password, so a
                                            // status with no phone and a password set still gives
                                            // NOT_BIND_PHONE.
                                            if (safeBoxStatus.getPhoneBound()) {
                                                openResult =
                                                        safeBoxStatus.getPwdSet() ? OpenResult
                                                                .HAS_SET_PWD :
                                                                OpenResult.NOT_SET_PWD;
                                            } else {
                                                openResult = OpenResult.NOT_BIND_PHONE;
                                            }
                                            return openResult;
                                        }
                                    });
                        }

                        return Observable.just(openResult);
                    }
                }).flatMap(new Func1<OpenResult, Observable<OpenResult>>() {
                    @Override
                    public Observable<OpenResult> call(OpenResult openResult) {
                        return unlockIfPwdSet(openResult);
                    }

                    public Observable<OpenResult> unlockIfPwdSet(OpenResult openResult) {
                        // Only HAS_SET_PWD leads to an unlock; every other result passes through
                        // unchanged.
                        if (openResult == OpenResult.HAS_SET_PWD) {
                            return model.unlockSafeBox()
                                    .map(new Func1<Boolean, OpenResult>() {
                                        @Override
                                        public OpenResult call(Boolean aBoolean) {
                                            return toUnlockResult(aBoolean);
                                        }

                                        public OpenResult toUnlockResult(Boolean aBoolean) {
                                            return aBoolean ? OpenResult.OPEN_SUCCESS :
                                                    OpenResult.OPEN_FAIL;
                                        }
                                    });
                        }

                        return Observable.just(openResult);
                    }
                }).doOnSubscribe(onOpenStart)
                .doOnTerminate(onOpenEnd)
                .subscribe(new Action1<OpenResult>() {
                    @Override
                    public void call(OpenResult openResult) {
                        handleResult(openResult);
                    }

                    public void handleResult(OpenResult openResult) {
                        // VIP_VALID and HAS_SET_PWD never arrive here because earlier stages
                        // replace them; default covers them.
                        switch (openResult) {
                            case NOT_BIND_PHONE:
                                view.goBindPhone();
                                break;
                            case NOT_SET_PWD:
                                view.goSetPassword();
                                break;
                            case OPEN_SUCCESS:
                                view.navigateToCheck();
                                break;
                            case OPEN_FAIL:
                                view.showToast(com.qihoo.cloudisk.R.string.open_safe_box_fail, 2);
                                break;
                            case VIP_INVALID:
                                view.goBuyVip();
                                break;
                            default:
                                break;
                        }
                    }
                }, errorHandler);

        // Kept so destroy can cancel the chain while it is still running.
        subscriptions.add(subscription);
    }

    @Override
    public void onPwdSetResult(boolean success) {
        if (success) {
            // After a successful password setup the VIP and status checks are not repeated; the
            // unlock runs alone with the same progress handling through openTransformer.
            Subscription subscription = model.unlockSafeBox()
                    .compose(openTransformer)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            handleUnlock(success);
                        }

                        public void handleUnlock(Boolean success) {
                            if (success) {
                                view.navigateToCheck();
                            } else {
                                view.showToast(com.qihoo.cloudisk.R.string.open_safe_box_fail, 2);
                            }
                        }
                    }, errorHandler);
            subscriptions.add(subscription);

        } else {
            // A failed or cancelled setup only shows a toast; the chain is not restarted.
            view.showToast(com.qihoo.cloudisk.R.string.safe_box_pwd_set_not_finish, 3);
        }
    }

    @Override
    public void onPhoneBindResult(boolean success) {
        // Failure does nothing. Success shows a toast and goes straight to password setup, whose
        // result comes back through onPwdSetResult.
        if (success) {
            view.showToast(com.qihoo.cloudisk.R.string.safe_box_bind_phone_success, 4);
            view.goSetPassword();
        }
    }

    @Override
    public void destroy() {
        subscriptions.clear();
        // Runs after clear, so the view ends with the button enabled and progress hidden whether
        // or not a request was pending.
        onOpenEnd.call();
    }

    /**
     * Gives any Boolean request the same start and end view state as startOpen's chain;
     * onPwdSetResult applies it with compose.
     */
    private Observable.Transformer<Boolean, Boolean> openTransformer = new Observable.Transformer<Boolean, Boolean>() {
        @Override
        public Observable<Boolean> call(Observable<Boolean> booleanObservable) {
            return applyOpenState(booleanObservable);
        }

        public Observable<Boolean> applyOpenState(Observable<Boolean> booleanObservable) {
            return booleanObservable.doOnSubscribe(onOpenStart).doOnTerminate(onOpenEnd);
        }
    };

    /**
     * Nothing is fetched when the view starts; requests begin only from startOpen or a result
     * callback.
     */
    @Override
    public void start() {

    }
}
