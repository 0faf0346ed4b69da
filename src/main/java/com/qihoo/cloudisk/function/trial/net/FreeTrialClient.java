/*
 * Retrofit client for the trial and overdue endpoints, kept as a lazily created singleton. Its
 * constructor sets the base URL with a host interceptor that supplies cookie headers, then builds
 * a proxied TrialApi. Each public method turns the matching form POST into an Observable and
 * passes it with the caller's ResultCallback to subscribeWithCallback. Results therefore arrive
 * through the callback, never as a return value.
 */
package com.qihoo.cloudisk.function.trial.net;

import com.qihoo.cloudisk.function.account.enterprise.CookieHeaderProvider;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.RetrofitApi;
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public class FreeTrialClient extends RetrofitApi {

    private TrialApi api;
    private static FreeTrialClient instance;

    /**
     * Builds the client on first call and returns that same instance afterwards.
     */
    public static FreeTrialClient getInstance() {
        if (instance == null) {
            instance = new FreeTrialClient();
        }
        return instance;
    }

    private FreeTrialClient() {
        // init runs first so that the service proxy is created against this base URL and
        // interceptor.
        init("https://api.service.example/", new HostInterceptor(new CookieHeaderProvider()));
        api = createProxiedService(TrialApi.class);
    }

    /**
     * Every call posts form-encoded fields to intf.php, and the method query parameter in the path
     * picks the server action.
     */
    interface TrialApi {
        @FormUrlEncoded
        @POST("intf.php?method=Activity.checkCanFreeTrial")
        Observable<CanFreeTrialModel> checkCanFreeTrial(@Field("qid") String qid);

        /**
         * Sends qid, eid and phone together; the FreeTrialModel reply reports which of them were
         * already used.
         */
        @FormUrlEncoded
        @POST("intf.php?method=Activity.sendFreeTrial")
        Observable<FreeTrialModel> sendFreeTrial(@Field("qid") String qid, @Field("eid") String eid, @Field("phone") String phone);

        @FormUrlEncoded
        @POST("intf.php?method=Activity.checkIsOverdue")
        Observable<CheckOverDueModel> checkIsOverdue(@Field("qid") String qid, @Field("eid") String eid);

        @FormUrlEncoded
        @POST("intf.php?method=Activity.addSpaceForWeb")
        Observable<AddSpaceForWebModel> addSpaceForWeb(@Field("qid") String qid, @Field("eid") String eid);
    }

    public void checkCanFreeTrial(String qid, ResultCallback<CanFreeTrialModel> callback) {
        subscribeWithCallback(api.checkCanFreeTrial(qid), callback);
    }

    public void sendFreeTrial(String qid, String eid, String phone, ResultCallback<FreeTrialModel> callback) {
        subscribeWithCallback(api.sendFreeTrial(qid, eid, phone), callback);
    }

    public void checkIsOverdue(String qid, String eid, ResultCallback<CheckOverDueModel> callback) {
        subscribeWithCallback(api.checkIsOverdue(qid, eid), callback);
    }

    public void addSpaceForWeb(String qid, String eid, ResultCallback<AddSpaceForWebModel> callback) {
        subscribeWithCallback(api.addSpaceForWeb(qid, eid), callback);
    }
}
