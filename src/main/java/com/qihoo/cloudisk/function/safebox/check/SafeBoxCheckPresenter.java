/*
 * Runs the safe box open check when started and routes to the next screen based on its outcome.
 * The loading indicator covers the request, a success becomes OPEN, and two known API error codes
 * become NOT_OPEN or NEED_VERIFY. The subscriber then opens the matching screen and finishes. Any
 * other error finishes the view and, for an ApiException, shows a message, while destroy can
 * cancel a request still in flight.
 */
package com.qihoo.cloudisk.function.safebox.check;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.net.ApiException;
import com.qihoo.cloudisk.utils.StringUtils;

import rx.Subscription;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SafeBoxCheckPresenter implements SafeBoxCheckContract.Presenter {
    private final SafeBoxCheckContract.View2 view;
    private final SafeBoxCheckContract.Repository repository;

    public SafeBoxCheckPresenter(SafeBoxCheckContract.View2 view, SafeBoxCheckContract.Repository repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void start() {
        // Loading is shown at subscription and hidden when the source completes or fails,
        // whichever ends it.
        Subscription subscription = repository.checkOpen()
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        view.showLoading(true);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        view.showLoading(false);
                    }
                })
                .map(new Func1<Boolean, CheckOpenResult>() {
                    @Override
                    public CheckOpenResult call(Boolean dummy) {
                        // The emitted Boolean is ignored: any value from the repository means the
                        // safe box is open.
                        return CheckOpenResult.OPEN;
                    }
                })
                .onErrorReturn(new Func1<Throwable, CheckOpenResult>() {
                    @Override
                    public CheckOpenResult call(Throwable throwable) {
                        // For example, an ApiException with code 1002 becomes NEED_VERIFY, which
                        // the subscriber turns into openPasswordInput. Any other code or exception
                        // type is rethrown, so it reaches the error callback instead of producing
                        // a result.
                        if (throwable instanceof ApiException) {
                            int code = ((ApiException) throwable).getCode();
                            if (code == 31203) {
                                return CheckOpenResult.NOT_OPEN;
                            } else if (code == 1002) {
                                return CheckOpenResult.NEED_VERIFY;
                            } else {
                                throw Exceptions.propagate(throwable);
                            }
                        } else {
                            throw Exceptions.propagate(throwable);
                        }
                    }
                })
                .subscribe(new Action1<CheckOpenResult>() {
                    @Override
                    public void call(CheckOpenResult checkOpenResult) {
                        switch (checkOpenResult) {
                            case OPEN:
                                view.openFileList();
                                break;
                            case NOT_OPEN:
                                view.openSafeBox();
                                break;
                            case NEED_VERIFY:
                                view.openPasswordInput();
                                break;
                        }
                        // Every outcome finishes this screen after opening the next one.
                        view.finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The screen is finished on every error; a non-empty server message is
                        // preferred, otherwise the generic network error string is shown.
                        view.finish();

                        // 如果是非 ApiException，直接忽略，不做后续处理。
                        if (throwable instanceof ApiException) {
                            ApiException e = (ApiException) throwable;
                            if (!StringUtils.isEmpty(e.getMsg())) {
                                view.showMessage(e.getMsg(), 2);
                            } else {
                                view.showToast(R.string.net_exception, 2);
                            }
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void destroy() {
        // clear unsubscribes the pending check, so a request still in flight no longer reaches the
        // view, and leaves the composite reusable.
        subscriptions.clear();
    }

    /**
     * Initialized with the instance, before the constructor body runs, so start can always add to
     * it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
}
