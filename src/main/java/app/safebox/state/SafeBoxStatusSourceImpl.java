/*
 * Adapts SafeBoxManager's callback-based open check into an Observable. On success it emits once
 * and completes, and on failure it signals an error.
 */
package app.safebox.state;

import cloud.cyvizo.api.SafeBoxManager;

import app.common.network.BooleanResponse;
import app.net.api.BasicServerException;
import app.net.api.ResultCallback;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class SafeBoxStatusSourceImpl implements SafeBoxStatusSource {
    public final SafeBoxManager client;

    public SafeBoxStatusSourceImpl(SafeBoxManager client) {
        this.client = client;
    }

    @Override
    public Observable<Boolean> checkOpen() {
        // The check starts separately for each subscriber when it subscribes. LATEST backpressure
        // keeps only the newest value if downstream lags, which matters little for this single
        // emission.
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                client.checkSafeBoxOpen(new ResultCallback<BooleanResponse>() {
                    @Override
                    public boolean onFailure(int errno, String errmsg) {
                        emitter.onError(new BasicServerException(errno, errmsg));
                        return true;
                    }

                    @Override
                    public void onSuccess(BooleanResponse response) {
                        // Success is signalled only when data is true. A response with data false
                        // throws instead of emitting anything.
                        if (response.data) {
                            emitter.onNext(Boolean.TRUE);
                            emitter.onCompleted();
                        } else {
                            throw new IllegalStateException("error = 0 but data = false");
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }
}
