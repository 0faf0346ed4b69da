/*
 * Wraps the recycle-bin HTTP endpoints. RecycleService declares three form-encoded POSTs. Each
 * public method builds an Observable from that service and passes it to
 * RxUtils.subscribeWithCallback, which delivers the result to the caller's ResultCallback.
 * getInstance hands out one shared client.
 */
package app.recycle.api;

import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;

import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.cloud.disk.sdk.net.request.ApiRequester;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import app.recycle.model.DeleteResult;
import app.recycle.model.FileListResult;
import app.recycle.model.RecoverResult;

import rx.Observable;

public class RecycleApi extends DefaultApiClient {
    public RecycleService service;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static RecycleApi getInstance() {
        if (instance == null) {
            instance = new RecycleApi();
        }
        return instance;
    }

    public static RecycleApi instance;

    /**
     * initRetrofit must run before createProxy, because the proxy is built from the Retrofit setup
     * it configures.
     */
    public RecycleApi() {
        initRetrofit("https://api.cloud.example/",
                new RequestInterceptor(new ApiRequester()));
        service = createProxy(RecycleService.class);
    }

    /**
     * The paging numbers are sent as strings. For paging 2 and pageSize 20 the form carries
     * start=2 and count=20, and sorter travels in the size field.
     */
    public void listFiles(ResultCallback<FileListResult> callback, String qid, String eid, int paging, int pageSize, String sorter) {
        Observable<FileListResult> source = service.fetchFiles(qid, eid, String.valueOf(paging), String.valueOf(pageSize), sorter);
        RxUtils.subscribeWithCallback(source, callback);
    }

    /**
     * joined is passed through unchanged as the nids form field, and recoverFiles does the same.
     */
    public void deleteFiles(ResultCallback<DeleteResult> callback, String qid, String eid, String joined) {
        Observable<DeleteResult> source = service.deleteRecycled(qid, eid, joined);
        RxUtils.subscribeWithCallback(source, callback);
    }

    public void recoverFiles(ResultCallback<RecoverResult> callback, String qid, String eid, String joined) {
        Observable<RecoverResult> source = service.recover(qid, eid, joined);
        RxUtils.subscribeWithCallback(source, callback);
    }

    public interface RecycleService {
        @POST("intf.php?method=MFile.getFilesInRecycle")
        @FormUrlEncoded
        Observable<FileListResult> fetchFiles(@Field("qid") String userId,
                                              @Field("eid") String emailId,
                                              @Field("start") String start,
                                              @Field("count") String pageSize,
                                              @Field("size") String sorter);

        @POST("intf.php?method=MFile.deleteFilesInRecycle")
        @FormUrlEncoded
        Observable<DeleteResult> deleteRecycled(@Field("qid") String userId,
                                                @Field("eid") String emailId,
                                                @Field("nids") String joined);

        @POST("intf.php?method=MFile.recover")
        @FormUrlEncoded
        Observable<RecoverResult> recover(@Field("qid") String userId,
                                          @Field("eid") String emailId,
                                          @Field("nids") String joined);
    }
}
