/*
 * Retrofit client for the trial endpoints. The constructor sets the base address with a request
 * interceptor wrapping the enterprise parameter interceptor, then builds TrialApi from it. Each
 * public method builds the matching POST observable and passes it with the callback to
 * RxUtils.subscribeWithCallback, which delivers the result to the ResultCallback. getInstance
 * hands out one shared instance.
 */
package app.freetrial.data;

import app.enterprise.EnterpriseParamsInterceptor;
import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;

import rx.Observable;

public class TrialService extends DefaultApiClient {
    public static TrialService instance;
    public TrialApi api;

    public TrialService() {
        initRetrofit("https://api.cloud.example/",
                new RequestInterceptor(new EnterpriseParamsInterceptor()));
        api = createService(TrialApi.class);
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static TrialService getInstance() {
        if (instance == null) {
            instance = new TrialService();
        }
        return instance;
    }

    public interface TrialApi {

        /**
         * All calls are form-encoded POSTs, and the method query parameter selects the server
         * action. In the callers shown, qid carries the account email and eid the user id.
         */
        @FormUrlEncoded
        @POST("intf.php?method=Activity.checkIsOverdue")
        Observable<ResidentBarInfo> checkOverdue(@Field("qid") String qid, @Field("eid") String eid);

        @FormUrlEncoded
        @POST("intf.php?method=Activity.addSpaceForWeb")
        Observable<TrialSpaceResult> addSpace(@Field("qid") String qid, @Field("eid") String eid);

        @FormUrlEncoded
        @POST("intf.php?method=Activity.checkCanFreeTrial")
        Observable<FreeTrialStatus> checkFreeTrial(@Field("qid") String qid);

        /**
         * Unlike the other calls, this one also sends a phone field.
         */
        @FormUrlEncoded
        @POST("intf.php?method=Activity.sendFreeTrial")
        Observable<TrialSpaceSummary> sendFreeTrial(@Field("qid") String qid, @Field("eid") String eid, @Field("phone") String phone);
    }


    public void checkOverdue(String qid, String eid, ResultCallback<ResidentBarInfo> callback) {
        Observable<ResidentBarInfo> observable = api.checkOverdue(qid, eid);
        RxUtils.subscribeWithCallback(observable, callback);
    }

    public void addSpace(String qid, String eid, ResultCallback<TrialSpaceResult> callback) {
        Observable<TrialSpaceResult> observable = api.addSpace(qid, eid);
        RxUtils.subscribeWithCallback(observable, callback);
    }

    public void checkFreeTrial(String qid, ResultCallback<FreeTrialStatus> callback) {
        Observable<FreeTrialStatus> observable = api.checkFreeTrial(qid);
        RxUtils.subscribeWithCallback(observable, callback);
    }

    public void sendFreeTrial(String qid, String eid, String phone, ResultCallback<TrialSpaceSummary> callback) {
        Observable<TrialSpaceSummary> observable = api.sendFreeTrial(qid, eid, phone);
        RxUtils.subscribeWithCallback(observable, callback);
    }
}
