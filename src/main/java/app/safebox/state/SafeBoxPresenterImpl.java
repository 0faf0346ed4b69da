/*
 * Checks whether the safe box is open and tells the view which of three states to show. start
 * subscribes to the source and maps success, or either of two known server error codes, to a
 * LockState before updating the view. stop cancels whatever start left running, and both methods
 * share the subscriptions field.
 */
package app.safebox.state;

import com.qihoo.cloudisk.R;

import app.common.util.StringUtil2;
import app.net.api.BasicServerException;

import rx.Subscription;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SafeBoxPresenterImpl implements SafeBoxPresenter {
    public final SafeBoxView view;
    public final SafeBoxStatusSource source;
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public SafeBoxPresenterImpl(SafeBoxView view, SafeBoxStatusSource source) {
        this.view = view;
        this.source = source;
    }

    @Override
    public void start() {
        // doOnSubscribe shows the loader before the check begins. doOnTerminate hides it on either
        // completion or error, so the loader is cleared whatever the outcome.
        Subscription subscription = source.checkOpen()
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        view.setLoading(true);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        view.setLoading(false);
                    }
                })
                .map(new Func1<Boolean, LockState>() {
                    @Override
                    public LockState call(Boolean aBoolean) {
                        return LockState.OPEN;
                    }
                })
                .onErrorReturn(new Func1<Throwable, LockState>() {
                    @Override
                    public LockState call(Throwable throwable) {
                        if (throwable instanceof BasicServerException) {
                            int code = ((BasicServerException) throwable).getCode();
                            switch (code) {
                                case 1002:
                                    return LockState.NEED_VERIFY;
                                case 31203:
                                    return LockState.NOT_OPEN;
                                default:
                                    throw Exceptions.propagate(throwable);
                            }
                        } else {
                            throw Exceptions.propagate(throwable);
                        }
                    }
                })
                .subscribe(new Action1<LockState>() {
                    @Override
                    public void call(LockState lockState) {
                        switch (lockState) {
                            case OPEN: {
                                view.showOpen();
                                break;
                            }
                            case NEED_VERIFY: {
                                view.showNeedVerify();
                                break;
                            }
                            case NOT_OPEN: {
                                view.showNotOpen();
                                break;
                            }
                        }
                        // The view is finished after whichever state was shown.
                        view.finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The view is finished first. Only a BasicServerException produces a
                        // message: its own text when non-empty, otherwise the network string. Any
                        // other throwable shows nothing.
                        view.finish();
                        if (throwable instanceof BasicServerException) {
                            BasicServerException ex = (BasicServerException) throwable;
                            if (!StringUtil2.isEmpty(ex.getErrorMessage())) {
                                view.showError(ex.getErrorMessage(), 2);
                            } else {
                                view.showToast(R.string.net_exception, 2);
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void stop() {
        // clear unsubscribes the pending check but leaves the composite usable, so start can be
        // called again later.
        subscriptions.clear();
    }
}
