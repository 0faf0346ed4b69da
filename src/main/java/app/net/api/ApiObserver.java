package app.net.api;

import rx.Subscriber;

/**
 * Hands one API answer to a ResultCallback: onSuccess with the answer, onFailure with the error's
 * code and message (as RxUtils reports them), an answer with a non-zero errno included. A null
 * callback is allowed.
 */
public class ApiObserver<T> extends Subscriber<T> {
    private final ResultCallback<T> callback;

    public ApiObserver(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (callback != null) {
            callback.onFailure(RxUtils.errorCode(e), RxUtils.errorMessage(e));
        }
    }

    @Override
    public void onNext(T t) {
        if (callback != null && RxUtils.responseCode(t) != 0) {
            callback.onFailure(RxUtils.responseCode(t), RxUtils.responseMessage(t));
        } else if (callback != null) {
            callback.onSuccess(t);
        }
    }
}
