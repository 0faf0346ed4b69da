package com.qihoo.cloudisk.sdk.net;

import com.qihoo.cloudisk.sdk.net.model.NetModel;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Transformers of the sdk.net clients that return Observables: the request runs on the io
 * scheduler, the answer arrives on the main thread, and an answer with a non-zero errno becomes a
 * {@link ServerResponseException}.
 */
public final class RxApiBase {
    private RxApiBase() {
    }

    public static <T> Observable.Transformer<Object, T> getResultTransformer(final Class<T> type) {
        return new Observable.Transformer<Object, T>() {
            @Override
            public Observable<T> call(Observable<Object> source) {
                return source.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<Object, Observable<T>>() {
                            @Override
                            public Observable<T> call(Object answer) {
                                if (answer instanceof NetModel && ((NetModel) answer).errno != 0) {
                                    NetModel model = (NetModel) answer;
                                    return Observable.error(new ServerResponseException(model.errno, model.errmsg));
                                }
                                return Observable.just(type.cast(answer));
                            }
                        });
            }
        };
    }

    public static <T> Observable.Transformer<Object, T> transformer(Class<T> type) {
        return getResultTransformer(type);
    }
}
