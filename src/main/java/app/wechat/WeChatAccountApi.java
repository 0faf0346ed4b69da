/*
 * Provides one shared client for fetching a QR code URL by qid and eid. The static block runs
 * after INSTANCE is assigned, configures Retrofit with a plain RequestInterceptor and creates the
 * service proxy that getQrUrl uses.
 */
package app.wechat;

import app.net.api.DefaultApiClient;
import app.net.api.RxUtils;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import app.cloud.disk.sdk.net.request.RequestInterceptor;

import rx.Observable;

public final class WeChatAccountApi extends DefaultApiClient {
    public static final WeChatAccountApi INSTANCE = new WeChatAccountApi();
    public static final WeChatAccountApiService service;

    public interface WeChatAccountApiService {
        @FormUrlEncoded
        @POST("intf.php?method=Wx.getQrUrl")
        Observable<QrUrlData> getQrUrl(@Field("qid") String qid, @Field("eid") String eid);
    }

    static {
        INSTANCE.initRetrofit("https://api.cloud.example/", new RequestInterceptor());
        service = INSTANCE.createProxy(WeChatAccountApiService.class);
    }

    public final Observable<QrUrlData> getQrUrl(String qid, String eid) {
        // The Observable is composed with RxUtils.transformerFor(QrUrlData.class) and returned
        // without subscribing, so the request is not sent until the caller subscribes.
        Observable compose = service.getQrUrl(qid, eid).compose(RxUtils.transformerFor(QrUrlData.class));
        return compose;
    }
}
