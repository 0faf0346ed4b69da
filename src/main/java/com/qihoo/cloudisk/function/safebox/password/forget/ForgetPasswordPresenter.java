/*
 * Drives the forgot-password screen. On start it loads the bound phone; the user can then request
 * an SMS code, with a countdown on the send button, and submit the code to move on to setting a
 * new password. Each user action subscribes to one repository observable, updates the view from
 * doOnSubscribe, doOnNext and the subscriber callbacks, and adds the subscription to a shared
 * composite, so destroy cancels all pending work at once. Failures become toasts, using the server
 * message when present and a generic network message otherwise. Error code 31100 from the auth
 * fetch also opens the bind-phone flow.
 */
package com.qihoo.cloudisk.function.safebox.password.forget;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.safebox.model.SafeBoxAuthContent;
import com.qihoo.cloudisk.sdk.core.safebox.model.SafeBoxSmsSendModel;
import com.qihoo.cloudisk.sdk.net.ApiException;
import com.qihoo.cloudisk.utils.StringUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class ForgetPasswordPresenter implements ForgetPasswordContract.ForgetPresenter {
    private final ForgetPasswordContract.ForgetView view;
    private final ForgetPasswordContract.ForgetRepository model;

    /**
     * Holds every subscription this presenter creates. destroy clears it, which unsubscribes them
     * and leaves the composite usable.
     */
    private CompositeSubscription subscriptions;

    public ForgetPasswordPresenter(ForgetPasswordContract.ForgetView view, ForgetPasswordContract.ForgetRepository repository) {
        this.view = view;
        this.model = repository;
        this.subscriptions = new CompositeSubscription();
    }

    @Override
    public void submitCaptcha(String value) {
        // Empty input is rejected locally with a toast, and no request is sent.
        if (StringUtils.isEmpty(value)) {
            // toast
            view.showToast(R.string.safe_box_intput_captcha_please, 3);
        } else {
            Subscription subscription = model.verifyCaptcha(value)
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            // loading on
                            view.setLoading(true);
                            // Disabling send keeps the user from requesting a new code while
                            // verification is pending.
                            view.setSendEnabled(false);
                        }
                    }).doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            // loading off
                            view.setLoading(false);
                            // doOnTerminate runs on both completion and error, so the loading
                            // dialog always closes. setSendEnabled(true) also resets the button
                            // label in the view.
                            view.setSendEnabled(true);
                        }
                    }).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean ok) {
                            // The emitted boolean is not checked because the repository emits only
                            // true. Success opens password setup and then closes this screen.
                            view.openSetPassword();
                            view.finishView();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // toast
                            if (throwable instanceof ApiException) {
                                ApiException e = (ApiException) throwable;
                                // An ApiException with an empty message shows no toast here, while
                                // any other throwable shows the generic network toast.
                                if (!StringUtils.isEmpty(e.getMsg())) {
                                    view.showToast(e.getMsg());
                                }
                            } else {
                                view.showToast(R.string.net_exception, 2);
                            }
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    @Override
    public void sendCaptcha() {
        Subscription subscription = model.sendSms()
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        view.setLoading(true);
                        view.setSendEnabled(false);
                    }
                }).doOnNext(new Action1<SafeBoxSmsSendModel>() {
                    @Override
                    public void call(SafeBoxSmsSendModel smsSendModel) {
                        // Loading is turned off as soon as the SMS is sent, before the countdown
                        // starts, since the stream then stays open for the whole countdown.
                        view.setLoading(false);
                        view.showToast(R.string.safe_box_captcha_has_sent, 4);
                    }
                }).flatMap(new Func1<SafeBoxSmsSendModel, Observable<CountdownTick>>() {
                    @Override
                    public Observable<CountdownTick> call(SafeBoxSmsSendModel smsSendModel) {
                        // The server interval becomes the countdown length in one-second steps: an
                        // interval of 60 yields 61 ticks, 60 down to 0. The observeOn below
                        // delivers them on the main thread.
                        return model.countdown(smsSendModel.getInterval(), 1, TimeUnit.SECONDS);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CountdownTick>() {

                    @Override
                    public void call(CountdownTick tick) {
                        // Ticks keep arriving after the view goes inactive until destroy clears
                        // the subscription; until then they are ignored.
                        if (!view.isActive()) {
                            return;
                        }
                        // Remaining values 60 to 1 show the seconds on a disabled button. The
                        // final 0 re-enables it, which also restores its normal label.
                        if (tick.getRemaining() > 0) {
                            view.setSendEnabled(false);
                            view.showCountdown(tick.getRemaining());
                        } else {
                            view.setSendEnabled(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // The error may come from the SMS request or from the countdown, so both
                        // loading and the send button are reset.
                        view.setLoading(false);
                        view.setSendEnabled(true);
                        // if exception, toast net exception
                        e.printStackTrace();
                        // An ApiException without a message shows the generic network toast, as
                        // does any other error.
                        if (e instanceof ApiException) {
                            ApiException exception = (ApiException) e;
                            if (!StringUtils.isEmpty(exception.getMsg())) {
                                view.showToast(exception.getMsg());
                            } else {
                                view.showToast(R.string.net_exception, 2);
                            }
                        } else {
                            view.showToast(R.string.net_exception, 2);
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void onAuthToggle(boolean hasBindPhone) {
        // True fetches the auth content again to show the newly bound phone; false closes the
        // screen.
        if (hasBindPhone) {
            fetchAuthContent();
        } else {
            view.finishView();
        }
    }

    @Override
    public void start() {
        // The fragment calls this from onCreateView, so the auth fetch begins as soon as the view
        // is built.
        fetchAuthContent();
    }

    private void fetchAuthContent() {
        Subscription subscription = model.fetchAuthContent()
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Content stays hidden until a phone is known, so the user cannot send or
                        // submit a code before then.
                        view.setContentVisible(false);
                        view.setLoading(true);
                    }
                })
                .subscribe(new Action1<SafeBoxAuthContent>() {
                    @Override
                    public void call(SafeBoxAuthContent content) {
                        view.setContentVisible(true);
                        view.setLoading(false);
                        view.setSendEnabled(true);
                        // getData() and getPhone() are used without checks, so a successful result
                        // must carry data.
                        view.setPhone(content.getData().getPhone());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.setLoading(false);
                        if (throwable instanceof ApiException) {
                            ApiException e = (ApiException) throwable;
                            // if not phone, open phone verify
                            if (e.getCode() == 31100) {
                                // The bind-phone screen's result comes back through onAuthToggle.
                                view.openBindPhone();
                            }
                            // Example: code 31100 with an empty message only opens bind phone,
                            // with no toast. For other codes, an empty message falls back to the
                            // network toast.
                            if (!StringUtils.isEmpty(e.getMsg())) {
                                view.showToast(e.getMsg());
                            } else if (e.getCode() != 31100) {
                                view.showToast(R.string.net_exception, 2);
                            }
                        } else {
                            view.showToast(R.string.net_exception, 2);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void destroy() {
        // Unsubscribes pending requests and countdowns, so none of their later callbacks reach the
        // view.
        subscriptions.clear();
    }
}
