/*
 * Client for the share endpoints: each public method builds a form-encoded POST through the
 * Retrofit proxy, hands the resulting Observable to RxUtils, and reports the parsed response to
 * the caller's ResultCallback. The shared instance is created on first access by getInstance,
 * which configures Retrofit with the base URL and a RequestInterceptor before building the
 * ShareService proxy. Every call carries the qid and eid pair; getShareList takes the thumbnail
 * size from the caller, while preShare and createShare fix it to 80_80.
 */
package d.j.c.n.share.api;

import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import app.cloud.disk.sdk.net.request.ApiRequester;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import app.common.network.NetResponse;
import app.cloud.share.model.ExpireInfo;
import app.cloud.share.model.PasswordInfo;
import app.cloud.share.model.ShareListResponse;
import app.cloud.share.model.ShareResponse;

import rx.Observable;

public class ShareApi extends DefaultApiClient {
    public static ShareApi instance;
    public ShareService shareService;

    public ShareApi() {
        initRetrofit("https://api.example/", new RequestInterceptor(new ApiRequester()));
        shareService = createProxy(ShareService.class);
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ShareApi getInstance() {
        if (instance == null) {
            instance = new ShareApi();
        }
        return instance;
    }

    public interface ShareService {

        @FormUrlEncoded
        @POST("intf.php?method=MShare.getShareList")
        Observable<ShareListResponse> getShareList(
                @Field("qid") String qid,
                @Field("eid") String eid,
                @Field("start") String start,
                @Field("count") String count,
                @Field("thumb_size") String thumbSize);

        /**
         * Unlike the other calls, this reply is parsed as ShareStatusResponse from this package.
         */
        @FormUrlEncoded
        @POST("intf.php?method=MShare.preShare")
        Observable<ShareStatusResponse> preShare(
                @Field("qid") String qid,
                @Field("eid") String eid,
                @Field("paths") String paths,
                @Field("thumb_size") String thumbSize);

        /**
         * The wrapper below passes its single shortUrl argument into this shorturls field
         * unchanged.
         */
        @FormUrlEncoded
        @POST("intf.php?method=MShare.cancelShare")
        Observable<NetResponse> cancelShare(@Field("qid") String qid,
                                            @Field("eid") String eid,
                                            @Field("shorturls") String shortUrls);

        @FormUrlEncoded
        @POST("intf.php?method=MShare.setPassword")
        Observable<PasswordInfo> setPassword(
                @Field("qid") String qid,
                @Field("eid") String eid,
                @Field("shorturl") String shortUrl,
                @Field("is_pwd") String isPwd,
                @Field("pwd") String pwd);

        @FormUrlEncoded
        @POST("intf.php?method=MShare.setExpire")
        Observable<ExpireInfo> setExpire(
                @Field("qid") String qid,
                @Field("eid") String eid,
                @Field("shorturl") String shortUrl,
                @Field("expire_day_count") String expireDayCount);

        @FormUrlEncoded
        @POST("intf.php?method=MShare.createShare")
        Observable<ShareResponse> createShare(
                @Field("qid") String qid,
                @Field("eid") String eid,
                @Field("order_id") String orderId,
                @Field("pay_type") String payType,
                @Field("thumb_size") String thumbSize);
    }


    /**
     * The Observable only describes the request; it goes out when RxUtils subscribes to it.
     */
    public void getShareList(ResultCallback<ShareListResponse> callback, String qid, String eid, String start, String count, String thumbSize) {
        Observable<ShareListResponse> observable = shareService.getShareList(qid, eid, start, count, thumbSize);
        RxUtils.subscribeWithCallback(observable, callback);
    }

    public void cancelShare(ResultCallback<NetResponse> callback, String qid, String eid, String shortUrl) {
        RxUtils.subscribeWithCallback(shareService.cancelShare(qid, eid, shortUrl), callback);
    }

    public void preShare(ResultCallback<ShareStatusResponse> callback, String qid, String eid, String paths) {
        RxUtils.subscribeWithCallback(shareService.preShare(qid, eid, paths, "80_80"), callback);
    }

    public void setExpire(ResultCallback<ExpireInfo> callback, String qid, String eid, String shortUrl, String expireDayCount) {
        RxUtils.subscribeWithCallback(shareService.setExpire(qid, eid, shortUrl, expireDayCount), callback);
    }

    public void setPassword(ResultCallback<PasswordInfo> callback, String qid, String eid, String shortUrl, String isPwd) {
        // Only the is_pwd flag comes from the caller; the pwd field is always sent as an empty
        // string.
        RxUtils.subscribeWithCallback(shareService.setPassword(qid, eid, shortUrl, isPwd, ""), callback);
    }

    public void createShare(ResultCallback<ShareResponse> callback, String qid, String eid, String orderId, String payType) {
        // orderId and payType are forwarded as given; the thumbnail size is fixed to 80_80, as in
        // preShare.
        RxUtils.subscribeWithCallback(shareService.createShare(qid, eid, orderId, payType, "80_80"), callback);
    }

}
