/*
 * Implements the repository by wrapping callback-based SafeBoxManager calls and the account's VIP
 * status in Observables. Each network call runs when its Observable is subscribed. It then either
 * emits one value and completes, or errors with a BasicServerException that carries the server's
 * code and message for the presenter's error handler to show.
 */
package safebox.open;

import weltatro.account.model.VipStatus;
import app.cloud.client.feature.account.AccountManager;
import app.common.network.BooleanResponse;
import app.net.api.BasicServerException;
import app.net.api.ResultCallback;

import cloud.cyvizo.api.SafeBoxManager;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class SafeBoxRepositoryImpl implements SafeBoxRepository {

    public final SafeBoxManager safeBoxApi;
    public final AccountManager userInfo;

    public SafeBoxRepositoryImpl(SafeBoxManager safeBoxApi, AccountManager userInfo) {
        this.userInfo = userInfo;
        this.safeBoxApi = safeBoxApi;
    }

    @Override
    public Observable<Boolean> openSafeBox() {
        // The callback runs on each subscription, so every subscriber sends its own request;
        // LATEST keeps only the newest value when downstream lags.
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                SafeBoxManager.getInstance().openSafeBox(new ResultCallback<BooleanResponse>() {
                    @Override
                    public boolean onFailure(int errorCode, String errorMessage) {
                        emitter.onError(new BasicServerException(errorCode, errorMessage));
                        return true;
                    }

                    @Override
                    public void onSuccess(BooleanResponse data) {
                        // Emits the server's boolean, which the presenter maps to OPEN_SUCCESS or
                        // OPEN_FAIL.
                        emitter.onNext(data.data);
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public Observable<VipStatus> getVipStatus() {
        // Observable.just takes the status when this method is called and hands that same value to
        // each subscriber.
        return Observable.just(userInfo.getVipStatus());
    }

    @Override
    public Observable<SafeBoxStatus> getSafeBoxStatus() {
        return Observable.create(new Action1<Emitter<SafeBoxStatus>>() {
            @Override
            public void call(final Emitter<SafeBoxStatus> emitter) {
                SafeBoxManager.getInstance().checkPasswordSet(new ResultCallback<BooleanResponse>() {
                    @Override
                    public boolean onFailure(int errorCode, String errorMessage) {
                        // Two error codes become statuses rather than errors: 31300 maps to pwdSet
                        // true and phoneBound false, and 31100 maps to both false; every other
                        // code fails the stream.
                        if (errorCode == 31300) {
                            emitter.onNext(new SafeBoxStatus(false, true));
                            emitter.onCompleted();
                        } else if (errorCode == 31100) {
                            emitter.onNext(new SafeBoxStatus(false, false));
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new BasicServerException(errorCode, errorMessage));
                        }
                        return true;
                    }

                    @Override
                    public void onSuccess(BooleanResponse data) {
                        // Success sets both flags, which the presenter turns into an open request.
                        emitter.onNext(new SafeBoxStatus(true, true));
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }
}
