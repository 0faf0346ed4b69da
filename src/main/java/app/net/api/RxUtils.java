package app.net.api;

import app.async2.ErrorCodes;
import app.common.dialog.ApiException2;
import app.common.network.JsonObjectResponse;
import app.common.network.NetResponse;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import app.manager.GlobalManager;
import app.net.api.error.detail.ApiErrorException;
import app.net.api.error.detail.ReloginRequiredException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorNotImplementedException;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Runs API Observables: the request on the io scheduler, the answer on the main thread; an answer
 * with a non-zero errno becomes a {@link BasicServerException}. Session errors raised by the
 * converter go to GlobalManager's ErrorHandler first ("2006 auto-login, 2008 callback, others pass"):
 * after a successful automatic sign-in the request is sent once more.
 */
public final class RxUtils {
    private RxUtils() {
    }

    /**
     * Subscribes and reports to callback: onSuccess with the answer, or onFailure(code, message)
     * with the server's errno/errmsg (a local code for transport errors).
     */
    public static <T> Subscription subscribeWithCallback(Observable<T> observable, final ResultCallback<T> callback) {
        return observable.compose(RxUtils.<T>transformer()).subscribe(new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFailure(errorCode(e), errorMessage(e));
                }
            }

            @Override
            public void onNext(T t) {
                if (callback != null) {
                    callback.onSuccess(t);
                }
            }
        });
    }

    public static <T> Observable.Transformer<T, T> transformerFor(Class<T> type) {
        return transformer();
    }

    private static <T> Observable.Transformer<T, T> transformer() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                return source.subscribeOn(Schedulers.io())
                        .retryWhen(new SessionRetry())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<T, Observable<T>>() {
                            @Override
                            public Observable<T> call(T t) {
                                int code = responseCode(t);
                                if (code != 0) {
                                    return Observable.error(new BasicServerException(code, responseMessage(t)));
                                }
                                return Observable.just(t);
                            }
                        });
            }
        };
    }

    /** ErrorHandler.ResolveCode.DONE_AND_CONTINUE: signed in again, the request may be repeated. */
    static final int RELOGIN_DONE = 1001;

    /**
     * Hands ApiErrorExceptions (ReloginRequiredException included) to GlobalManager.handleThrowable on
     * the io thread; repeats the request once when the relogin succeeded, else passes the error on.
     */
    static final class SessionRetry implements Func1<Observable<? extends Throwable>, Observable<?>> {
        int relogins;

        @Override
        public Observable<?> call(Observable<? extends Throwable> errors) {
            return errors.flatMap(new Func1<Throwable, Observable<?>>() {
                @Override
                public Observable<?> call(Throwable e) {
                    if (e instanceof ApiErrorException) {
                        int resolved = GlobalManager.getInstance().handleThrowable(e);
                        if (e instanceof ReloginRequiredException && resolved == RELOGIN_DONE && relogins++ == 0) {
                            return Observable.just(Boolean.TRUE);
                        }
                    }
                    return Observable.error(e);
                }
            });
        }
    }

    /**
     * Waits for the first answer on the calling thread. Failures come out as ApiException2 (the
     * server errors as they are, others wrapped with the cause kept).
     */
    public static <T> T firstBlocking(Observable<T> observable) {
        try {
            return observable.toBlocking().first();
        } catch (RuntimeException e) {
            Throwable cause = e;
            while ((cause instanceof OnErrorNotImplementedException || cause.getClass() == RuntimeException.class)
                    && cause.getCause() != null) {
                cause = cause.getCause();
            }
            if (cause instanceof ApiException2) {
                throw (ApiException2) cause;
            }
            throw new ApiException2(cause);
        }
    }

    static int responseCode(Object response) {
        if (response instanceof JsonObjectResponse) {
            return ((JsonObjectResponse) response).errno;
        }
        if (response instanceof NetResponse) {
            return ((NetResponse) response).errorCode;
        }
        if (response instanceof NetModel) {
            return ((NetModel) response).errno;
        }
        return 0;
    }

    static String responseMessage(Object response) {
        if (response instanceof JsonObjectResponse) {
            return ((JsonObjectResponse) response).errmsg;
        }
        if (response instanceof NetModel) {
            return ((NetModel) response).errmsg;
        }
        return ((NetResponse) response).errorMessage;
    }

    public static int errorCode(Throwable e) {
        return ErrorCodes.getErrorCode(e);
    }

    /** Never null: Kotlin callbacks declare the message as a non-null String. */
    public static String errorMessage(Throwable e) {
        if (e instanceof ApiException2 && ((ApiException2) e).errorMessage != null) {
            return ((ApiException2) e).errorMessage;
        }
        return e.getMessage() != null ? e.getMessage() : "";
    }
}
