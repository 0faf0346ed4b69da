package com.qihoo.cloudisk.sdk.net;

import com.qihoo.cloudisk.sdk.net.model.NetModel;

import app.net.api.ServerResponseException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Rx helpers of the sdk-side API clients: requests run on the io scheduler, results arrive on
 * the main thread, and an answer whose errno is not 0 becomes a ServerResponseException.
 */
public class RxApiBase {

    public static <T> Observable.Transformer<T, T> getResultTransformer(Class<T> type) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                return source.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<T, Observable<T>>() {
                            @Override
                            public Observable<T> call(T t) {
                                if (t instanceof NetModel && ((NetModel) t).errno != 0) {
                                    NetModel model = (NetModel) t;
                                    return Observable.error(new ServerResponseException(model.errno, model.errmsg));
                                }
                                return Observable.just(t);
                            }
                        });
            }
        };
    }
}
