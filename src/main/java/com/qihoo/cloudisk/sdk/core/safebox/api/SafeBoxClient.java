package com.qihoo.cloudisk.sdk.core.safebox.api;

import cloud.cyvizo.api.CookieInterceptor;

import com.qihoo.cloudisk.sdk.core.safebox.model.CheckPassResult;
import com.qihoo.cloudisk.sdk.core.safebox.model.SafeBoxAuthContent;
import com.qihoo.cloudisk.sdk.core.safebox.model.SafeBoxSmsSendModel;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.RetrofitApi;
import com.qihoo.cloudisk.sdk.net.RxApiBase;
import com.qihoo.cloudisk.sdk.net.model.BooleanModel;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import com.qihoo.cloudisk.sdk.net.model.audio.VideoModel;
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Safe-box calls of the sdk.net clients; the same requests as cloud.cyvizo.api.SafeBoxManager
 * (Authority.*, SFile.saveSafeKey, Video.getPlayUrlByPath with safebox=1).
 */
public class SafeBoxClient extends RetrofitApi {
    private static SafeBoxClient instance;

    private final SafeBoxService service;

    public static SafeBoxClient getInstance() {
        if (instance == null) {
            instance = new SafeBoxClient();
        }
        return instance;
    }

    private SafeBoxClient() {
        init("https://api.storage.example/", new HostInterceptor());
        service = createProxiedService(SafeBoxService.class);
    }

    /** The safe-box key cookie (safe_key) is kept and sent as for SafeBoxManager. */
    @Override
    protected OkHttpClient createOkHttpClient(Interceptor interceptor) {
        return super.createOkHttpClient(interceptor).newBuilder().addInterceptor(new CookieInterceptor()).build();
    }

    public void isSetPass(ResultCallback<BooleanModel> callback) {
        subscribeWithCallback(service.isSetPass(), callback);
    }

    public void checkSafeBoxOpen(ResultCallback<BooleanModel> callback) {
        subscribeWithCallback(service.checkSafeBoxOpen(), callback);
    }

    public void openSafeBox(ResultCallback<BooleanModel> callback) {
        subscribeWithCallback(service.openSafeBox(), callback);
    }

    public void setPass(String password, ResultCallback<BooleanModel> callback) {
        subscribeWithCallback(service.setPass(password), callback);
    }

    public void resetPass(String password, ResultCallback<BooleanModel> callback) {
        subscribeWithCallback(service.resetPass(password), callback);
    }

    public void checkPass(String password, ResultCallback<CheckPassResult> callback) {
        subscribeWithCallback(service.checkPass(password), callback);
    }

    public void sendVerificationToMobile(ResultCallback<SafeBoxSmsSendModel> callback) {
        subscribeWithCallback(service.sendVerificationToMobile(), callback);
    }

    public void checkVerification(String code, ResultCallback<BooleanModel> callback) {
        subscribeWithCallback(service.checkVerification(code), callback);
    }

    public void getAuthentication(ResultCallback<SafeBoxAuthContent> callback) {
        subscribeWithCallback(service.getAuthentication(), callback);
    }

    public void getPlayUrl(ResultCallback<VideoModel> callback, String path, String ownerQid) {
        subscribeWithCallback(service.getPlayUrlByPath(path, ownerQid, "1"), callback);
    }

    /** Server errors come out as errors (the caller maps them). */
    public Observable<BooleanModel> changePass(String oldPassword, String newPassword) {
        return service.changePass(oldPassword, newPassword)
                .compose(RxApiBase.getResultTransformer(BooleanModel.class));
    }

    /** Raw answer: the caller reads errno. */
    public Observable<NetModel> saveSafeKey() {
        return service.saveSafeKey();
    }

    interface SafeBoxService {
        @POST("intf.php?method=Authority.isSetPass")
        Observable<BooleanModel> isSetPass();

        @POST("intf.php?method=Authority.checkSafeBoxOpen")
        Observable<BooleanModel> checkSafeBoxOpen();

        @POST("intf.php?method=Authority.openSafeBox")
        Observable<BooleanModel> openSafeBox();

        @FormUrlEncoded
        @POST("intf.php?method=Authority.setPass")
        Observable<BooleanModel> setPass(@Field("pass") String password);

        @FormUrlEncoded
        @POST("intf.php?method=Authority.resetPass")
        Observable<BooleanModel> resetPass(@Field("pass") String password);

        @FormUrlEncoded
        @POST("intf.php?method=Authority.checkPass")
        Observable<CheckPassResult> checkPass(@Field("pass") String password);

        @FormUrlEncoded
        @POST("intf.php?method=Authority.changePass")
        Observable<BooleanModel> changePass(@Field("old_pass") String oldPassword, @Field("new_pass") String newPassword);

        @POST("intf.php?method=Authority.sendVerificationToMobile")
        Observable<SafeBoxSmsSendModel> sendVerificationToMobile();

        @FormUrlEncoded
        @POST("intf.php?method=Authority.checkVerification")
        Observable<BooleanModel> checkVerification(@Field("veri") String code);

        @POST("intf.php?method=Authority.getAuthentication")
        Observable<SafeBoxAuthContent> getAuthentication();

        @POST("intf.php?method=SFile.saveSafeKey")
        Observable<NetModel> saveSafeKey();

        @FormUrlEncoded
        @POST("intf.php?method=Video.getPlayUrlByPath")
        Observable<VideoModel> getPlayUrlByPath(@Field("fname") String path, @Field("owner_qid") String ownerQid,
                                                @Field("safebox") String safebox);
    }
}
