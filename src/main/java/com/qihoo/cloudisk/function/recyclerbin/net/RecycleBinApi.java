/*
 * Wraps three recycle bin server calls behind one lazily created shared instance: listing trashed
 * entries, restoring them and deleting them permanently. Each public method builds the matching
 * form-encoded POST from the service interface, passing qid and eid along. It then hands the
 * resulting Observable and the caller's callback to subscribeWithCallback, so results arrive
 * through ResultCallback rather than as return values.
 */
package com.qihoo.cloudisk.function.recyclerbin.net;

import com.qihoo.cloudisk.function.recyclerbin.net.model.DeleteModel;
import com.qihoo.cloudisk.function.recyclerbin.net.model.RecoverModel;
import com.qihoo.cloudisk.function.recyclerbin.net.model.RecycleBinDataModel;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.RetrofitApi;
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor;
import com.qihoo.cloudisk.sdk.net.retry.RequestExecutor;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public class RecycleBinApi extends RetrofitApi {

    public static RecycleBinApi instance;

    /**
     * Every endpoint posts to intf.php and picks the server method through the method query
     * parameter, and all form fields are strings. In the listing call, the last argument, named
     * filetype, is sent under the form field size.
     */
    interface RecycleBinService {
        @FormUrlEncoded
        @POST("intf.php?method=MFile.getFilesInRecycle")
        Observable<RecycleBinDataModel> getFilesInRecycle(@Field("qid") String qid,
                                                          @Field("eid") String eid,
                                                          @Field("start") String start,
                                                          @Field("count") String count,
                                                          @Field("size") String filetype);

        @FormUrlEncoded
        @POST("intf.php?method=MFile.recover")
        Observable<RecoverModel> recover(@Field("qid") String qid,
                                         @Field("eid") String eid,
                                         @Field("nids") String nids);

        @FormUrlEncoded
        @POST("intf.php?method=MFile.deleteFilesInRecycle")
        Observable<DeleteModel> deleteFilesInRecycle(@Field("qid") String qid,
                                                     @Field("eid") String eid,
                                                     @Field("nids") String nids);

    }

    private RecycleBinService service;

    /**
     * Sets up the base URL and a HostInterceptor around a RequestExecutor before building the
     * proxied service, which is the only service object the public methods use.
     */
    private RecycleBinApi() {
        init("https://api.clouddrive.example/", new HostInterceptor(new RequestExecutor()));
        service = createProxiedService(RecycleBinService.class);
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static RecycleBinApi getInstance() {
        if (instance == null) {
            instance = new RecycleBinApi();
        }
        return instance;
    }

    public void loadRecycleBinList(ResultCallback<RecycleBinDataModel> callback,
                                   String qid, String eid, int start, int count, String filetype) {

        // Paging values are converted to decimal strings, for example start 20 and count 50 post
        // start=20 and count=50.
        subscribeWithCallback(service.getFilesInRecycle(qid, eid, String.valueOf(start),
                String.valueOf(count), filetype), callback);
    }

    public void recoverFiles(ResultCallback<RecoverModel> callback, String qid, String eid, String nids) {
        subscribeWithCallback(service.recover(qid, eid, nids), callback);
    }

    public void deleteFiles(ResultCallback<DeleteModel> callback, String qid, String eid, String nids) {
        subscribeWithCallback(service.deleteFilesInRecycle(qid, eid, nids), callback);
    }
}
