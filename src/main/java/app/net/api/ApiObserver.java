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
        if (callback == null) {
            return;
        }
        int code = RxUtils.responseCode(t);
        if (code != 0) {
            callback.onFailure(code, RxUtils.responseMessage(t));
        } else {
            callback.onSuccess(t);
        }
    }
}
