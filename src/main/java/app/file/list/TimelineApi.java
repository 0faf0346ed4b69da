/*
 * Network client for the timeline endpoints. It sets a base URL and a request interceptor, builds
 * a TimelineApi2 proxy, and serves three queries: the date list, one day's page of nodes and the
 * per-year summary. Each query passes through two layers: a private method subscribes the
 * TimelineApi2 observable to a ResultCallback, and a public fetch method wraps that callback in a
 * new Observable.
 */
package app.file.list;

import app.net.api.RxUtils;
import app.net.api.BasicServerException;
import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.cloud.disk.sdk.net.request.RequestInterceptor;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

/**
 * Singleton client for TimelineApi2. Each fetch wraps a callback request in an Observable that
 * emits exactly one value and completes, or fails with a BasicServerException carrying the
 * server's code and message.
 */
public class TimelineApi extends DefaultApiClient {

    /**
     * Created lazily by getInstance and shared by all callers after that.
     */
    private static TimelineApi instance;

    private final TimelineApi2 api;

    private TimelineApi() {
        initRetrofit("https://api.storage.example/", new RequestInterceptor());
        // Proxy for the TimelineApi2 interface, created after the client is set up with the base
        // URL and interceptor.
        api = createProxy(TimelineApi2.class);
    }

    private void requestDates(ResultCallback<TimelineListResponse> callback) {
        RxUtils.subscribeWithCallback(api.getTimelineList(), callback);
    }

    private void requestPage(ResultCallback<TimelineDateResponse> callback,
                             int year, int month, int day, long time, int count,
                             String sort) {
        // The last three arguments are always zero here.
        RxUtils.subscribeWithCallback(api.getTimelineByDate(year, month, day,
                time, count, sort, 0, 0, 0), callback);
    }

    private void requestInfo(ResultCallback<TimelineYearResponse> callback, String sort) {
        RxUtils.subscribeWithCallback(api.getTimelineByYear(sort), callback);
    }

    public static TimelineApi getInstance() {
        // The constructor, and the client setup it does, runs only on the first call.
        if (instance == null) instance = new TimelineApi();
        return instance;
    }

    public Observable<TimelineListResponse> fetchDates() {
        // Nothing is requested until subscription, and each subscriber starts its own request.
        // Since one value is emitted per subscription, no backpressure buffering is needed.
        return Observable.create(new Action1<Emitter<TimelineListResponse>>() {
            @Override
            public void call(final Emitter<TimelineListResponse> emitter) {
                requestDates(new ResultCallback<TimelineListResponse>() {
                    @Override
                    public boolean onFailure(int code, String msg) {
                        emitter.onError(new BasicServerException(code, msg));
                        return true;
                    }

                    @Override
                    public void onSuccess(TimelineListResponse data) {
                        emitter.onNext(data);
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE);
    }

    /**
     * page is forwarded as the request's time argument, pageSize as count, and order as sort.
     */
    public Observable<TimelineDateResponse> fetchPage(final int year, final int month, final int day,
                                                      final long page, final int pageSize, final String order) {
        return Observable.create(new Action1<Emitter<TimelineDateResponse>>() {
            @Override
            public void call(final Emitter<TimelineDateResponse> emitter) {
                requestPage(new ResultCallback<TimelineDateResponse>() {
                    @Override
                    public boolean onFailure(int code, String msg) {
                        emitter.onError(new BasicServerException(code, msg));
                        return true;
                    }

                    @Override
                    public void onSuccess(TimelineDateResponse data) {
                        emitter.onNext(data);
                        emitter.onCompleted();
                    }
                }, year, month, day, page, pageSize, order);
            }
        }, Emitter.BackpressureMode.NONE);
    }

    /**
     * Year-grouped summary in the given sort order, with the same single-value behaviour as
     * fetchDates.
     */
    public Observable<TimelineYearResponse> fetchInfo(final String order) {
        return Observable.create(new Action1<Emitter<TimelineYearResponse>>() {
            @Override
            public void call(final Emitter<TimelineYearResponse> emitter) {
                requestInfo(new ResultCallback<TimelineYearResponse>() {
                    @Override
                    public boolean onFailure(int code, String msg) {
                        emitter.onError(new BasicServerException(code, msg));
                        return true;
                    }

                    @Override
                    public void onSuccess(TimelineYearResponse data) {
                        emitter.onNext(data);
                        emitter.onCompleted();
                    }
                }, order);
            }
        }, Emitter.BackpressureMode.NONE);
    }


}
