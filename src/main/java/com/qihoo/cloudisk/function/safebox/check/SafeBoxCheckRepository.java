/*
 * Adapts the callback-based SafeBoxClient check into an Observable. Each subscription starts one
 * checkSafeBoxOpen request. A true result is emitted and completes the stream, while a failure
 * code and message become an ApiException error.
 */
package com.qihoo.cloudisk.function.safebox.check;

import com.qihoo.cloudisk.sdk.core.safebox.api.SafeBoxClient;
import com.qihoo.cloudisk.sdk.net.ApiException;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.model.BooleanModel;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class SafeBoxCheckRepository implements SafeBoxCheckContract.Repository {
    private final SafeBoxClient safeBox;

    public SafeBoxCheckRepository(SafeBoxClient safeBox) {
        this.safeBox = safeBox;
    }

    @Override
    public Observable<Boolean> checkOpen() {
        // With LATEST backpressure a slow subscriber gets only the newest value; at most one is
        // emitted here anyway.
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                safeBox.checkSafeBoxOpen(new ResultCallback<BooleanModel>() {
                    @Override
                    public void onSuccess(BooleanModel data) {
                        // A success carrying false is not expected, so it throws inside the
                        // callback instead of signalling the emitter.
                        if (data.data) {
                            emitter.onNext(true);
                            emitter.onCompleted();
                        } else {
                            // 理论上不会出现的情况。
                            throw new IllegalStateException("error = 0 but data = false");
                        }
                    }

                    @Override
                    public boolean onFailure(int code, String msg) {
                        // Wrapping the code in ApiException lets the presenter map specific codes
                        // to NOT_OPEN or NEED_VERIFY.
                        emitter.onError(new ApiException(code, msg));
                        return true;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }
}
