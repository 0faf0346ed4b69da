package com.qihoo.cloudisk.sdk.net;

import com.qihoo.cloudisk.sdk.net.model.NetModel;
import com.qihoo.cloudisk.sdk.net.support.converter.GsonConverterFactory;
import com.qihoo.cloudisk.sdk.net.support.token.exception.QTInvalidException;
import com.qihoo.cloudisk.sdk.net.support.token.exception.TokenInvalidException;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Base of the sdk.net clients: one Retrofit per client, built by {@link #init} from a base URL and
 * the client's interceptor; answers are parsed by the sdk GsonConverterFactory (errno/errmsg/data
 * envelope into {@link NetModel}).
 */
public class RetrofitApi {
    protected Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

    protected Retrofit retrofit;

    protected void init(String baseUrl, Interceptor interceptor) {
        retrofit = retrofitBuilder
                .client(createOkHttpClient(interceptor))
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    protected OkHttpClient createOkHttpClient(Interceptor interceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        return ApiHostOverride.apply(builder).build();
    }

    protected <T> T createProxiedService(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Runs the request on the io scheduler and reports on the main thread: onSuccess with the
     * answer, or onFailure(code, message) with the server's errno/errmsg (a local code otherwise).
     */
    public static <T> Subscription subscribeWithCallback(Observable<T> observable, final ResultCallback<T> callback) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<T, Observable<T>>() {
                    @Override
                    public Observable<T> call(T t) {
                        if (t instanceof NetModel && ((NetModel) t).errno != 0) {
                            return Observable.error(new ServerResponseException(((NetModel) t).errno, ((NetModel) t).errmsg));
                        }
                        return Observable.just(t);
                    }
                })
                .subscribe(new Subscriber<T>() {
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

    static int errorCode(Throwable e) {
        if (e instanceof ApiException) {
            return ((ApiException) e).getCode();
        }
        if (e instanceof TokenInvalidException) {
            return ((TokenInvalidException) e).errno;
        }
        if (e instanceof QTInvalidException) {
            return ((QTInvalidException) e).errno;
        }
        return -1;
    }

    /** Never null: Kotlin callbacks declare the message as a non-null String. */
    static String errorMessage(Throwable e) {
        String message;
        if (e instanceof ApiException) {
            message = ((ApiException) e).getMsg();
        } else if (e instanceof TokenInvalidException) {
            message = ((TokenInvalidException) e).errmsg;
        } else if (e instanceof QTInvalidException) {
            message = ((QTInvalidException) e).errmsg;
        } else {
            message = e.getMessage();
        }
        return message != null ? message : "";
    }
}
