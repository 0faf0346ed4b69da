/*
 * Implements the forgot-password data operations on the safe box client: fetching the bound-phone
 * authentication, sending an SMS code, checking that code, and producing a timed countdown. The
 * three network methods each wrap one callback call in Observable.create, emitting a single value
 * and completing on success or failing with an ApiException built from the error code and message.
 * Each subscription issues a new request. The countdown is a pure timer built from
 * Observable.interval and does not touch the client.
 */
package com.qihoo.cloudisk.function.safebox.password.forget;

import com.qihoo.cloudisk.sdk.core.safebox.api.SafeBoxClient;
import com.qihoo.cloudisk.sdk.core.safebox.model.SafeBoxAuthContent;
import com.qihoo.cloudisk.sdk.core.safebox.model.SafeBoxSmsSendModel;
import com.qihoo.cloudisk.sdk.net.ApiException;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.model.BooleanModel;

import java.util.concurrent.TimeUnit;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ForgetPasswordModel implements ForgetPasswordContract.ForgetRepository {
    private final SafeBoxClient client;

    public ForgetPasswordModel(SafeBoxClient safeBoxClient) {
        this.client = safeBoxClient;
    }

    @Override
    public Observable<SafeBoxAuthContent> fetchAuthContent() {
        return Observable.create(new Action1<Emitter<SafeBoxAuthContent>>() {
            @Override
            public void call(Emitter<SafeBoxAuthContent> emitter) {
                // The auth content is passed through unchanged and code 31100 is not treated
                // specially here, so reading it as no bound phone is left to the subscriber.
                client.getAuthentication(new ResultCallback<SafeBoxAuthContent>() {
                    @Override
                    public void onSuccess(SafeBoxAuthContent result) {
                        emitter.onNext(result);
                        emitter.onCompleted();
                    }

                    @Override
                    public boolean onFailure(int errorCode, String errorMsg) {
                        emitter.onError(new ApiException(errorCode, errorMsg));
                        return true;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public Observable<SafeBoxSmsSendModel> sendSms() {
        return Observable.create(new Action1<Emitter<SafeBoxSmsSendModel>>() {
            @Override
            public void call(Emitter<SafeBoxSmsSendModel> emitter) {
                // The emitted model carries the interval that the presenter uses as the countdown
                // length before another send.
                client.sendVerificationToMobile(new ResultCallback<SafeBoxSmsSendModel>() {
                    @Override
                    public void onSuccess(SafeBoxSmsSendModel result) {
                        emitter.onNext(result);
                        emitter.onCompleted();
                    }

                    @Override
                    public boolean onFailure(int errorCode, String errorMsg) {
                        emitter.onError(new ApiException(errorCode, errorMsg));
                        return true;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public Observable<Boolean> verifyCaptcha(final String captcha) {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(Emitter<Boolean> emitter) {
                // Success always emits true, whatever the returned BooleanModel holds; a rejected
                // code reaches subscribers only through the failure path as an ApiException.
                client.checkVerification(captcha, new ResultCallback<BooleanModel>() {
                    @Override
                    public void onSuccess(BooleanModel result) {
                        emitter.onNext(true);
                        emitter.onCompleted();
                    }

                    @Override
                    public boolean onFailure(int errorCode, String errorMsg) {
                        emitter.onError(new ApiException(errorCode, errorMsg));
                        return true;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * Only seconds decides how many ticks are emitted; step and unit only set their spacing. A
     * negative seconds makes take throw IllegalArgumentException as soon as this method builds the
     * chain.
     */
    @Override
    public Observable<CountdownTick> countdown(final int seconds, int step, TimeUnit unit) {
        // interval runs on the computation scheduler, so subscribers that touch views must observe
        // on the main thread. Example: seconds = 60 gives 61 ticks (60, 59, ... 0), the first at
        // once and then one every step units. seconds = 0 gives a single 0.
        return Observable.interval(0, step, unit).take(seconds + 1)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long tick) {
                        // interval counts up from 0, so subtracting it from seconds turns it into
                        // a countdown: with seconds = 5 the ticks 0 to 5 map to 5 down to 0.
                        return seconds - tick.intValue();
                    }
                }).map(new Func1<Integer, CountdownTick>() {
                    @Override
                    public CountdownTick call(Integer remaining) {
                        // Each tick carries both the starting value and the remaining count.
                        return new CountdownTick(seconds, remaining);
                    }
                });
    }
}
