/*
 * Builds the Retrofit client for the safe box service and exposes its endpoints to callers. It
 * subclasses DefaultApiClient and overrides initRetrofit to add CookieInterceptor to the HTTP
 * client. Callback-style methods subscribe at once through RxUtils.subscribeWithCallback. Methods
 * that return an Observable apply RxUtils.transformerFor and leave subscribing to the caller.
 * getThumbnails returns the raw call without that transformer.
 */
package cloud.cyvizo.api;

import com.google.gson.GsonBuilder;

import cloud.cyvizo.model.AuthenticationInfo;
import cloud.cyvizo.model.IntervalResponse;
import cloud.cyvizo.model.PassCheckResponse;
import app.net.api.ApiRequestInterceptor;
import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.common.network.BooleanResponse;
import app.common.network.NetResponse;
import app.cloud.disk.sdk.net.bean.node.NodeListResponse;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.cloud.disk.sdk.net.bean.node.OwnerPath;
import app.cloud.disk.sdk.net.bean.node.UrlsResponse;
import app.cloud.disk.sdk.net.bean.media.AudioFileResponse;
import app.cloud.disk.sdk.net.bean.media.VideoUrlsResponse;
import app.cloud.client.sdk.util.ConfigCodec;

import app.net.convert.GsonConverterFactory;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class SafeBoxManager extends DefaultApiClient {

    /**
     * Created lazily by the first getInstance call and then reused.
     */
    public static SafeBoxManager instance;
    public AuthorityApi authApi;
    public FileApi fileApi;
    public VerificationApi verificationApi;

    public SafeBoxManager() {
        // initRetrofit must run first, because createProxy builds each proxy from the retrofit
        // instance it sets.
        initRetrofit("https://api.storage.example/", new ApiRequestInterceptor());
        authApi = createProxy(AuthorityApi.class);
        fileApi = createProxy(FileApi.class);
        verificationApi = createProxy(VerificationApi.class);
    }

    public static SafeBoxManager getInstance() {
        if (instance == null)
            instance = new SafeBoxManager();
        return instance;
    }

    public void resetPassword(String newPassword, ResultCallback<BooleanResponse> callback) {
        Observable<BooleanResponse> call = getAuthApi().resetPass(newPassword);
        RxUtils.subscribeWithCallback(call, callback);
    }

    public void sendVerificationCode(ResultCallback<IntervalResponse> callback) {
        Observable<IntervalResponse> call = getAuthApi().sendVerificationToMobile();
        RxUtils.subscribeWithCallback(call, callback);
    }


    public AuthorityApi getAuthApi() {
        return authApi;
    }

    public void setPassword(String newPassword, ResultCallback<BooleanResponse> callback) {
        Observable<BooleanResponse> call = getAuthApi().setPass(newPassword);
        RxUtils.subscribeWithCallback(call, callback);
    }

    /**
     * Returns an Observable, so nothing is sent until the caller subscribes.
     */
    public Observable<NetResponse> saveSafeKey() {
        Observable<NetResponse> call = authApi.saveSafeKey();
        return call.compose(RxUtils.transformerFor(NetResponse.class));
    }

    public void checkVerification(String code, ResultCallback<BooleanResponse> callback) {
        Observable<BooleanResponse> call = getAuthApi().checkVerification(code);
        RxUtils.subscribeWithCallback(call, callback);
    }

    public void checkPassword(String password, ResultCallback<PassCheckResponse> callback) {
        Observable<PassCheckResponse> call = getAuthApi().checkPass(password);
        RxUtils.subscribeWithCallback(call, callback);
    }

    @Override
    public void initRetrofit(String baseUrl, Interceptor intercepter) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // addInterceptor appends, so CookieInterceptor runs after the interceptors buildHttpClient
        // installed and sees the request they produced.
        OkHttpClient okClient = buildHttpClient(intercepter);

        // adds the safe key cookie handling on top of the default client
        okClient = okClient.newBuilder().addInterceptor(new CookieInterceptor()).build();
        retrofitBuilder.client(okClient);
        // The Gson instance is built with default settings, so fields parse whether or not they
        // carry Expose.
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()));
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());

        this.retrofit = retrofitBuilder.build();
    }


    public void checkSafeBoxOpen(ResultCallback<BooleanResponse> callback) {
        Observable<BooleanResponse> call = getAuthApi().checkSafeBoxOpen();
        RxUtils.subscribeWithCallback(call, callback);
    }

    public FileApi getFileApi() {
        return fileApi;
    }

    /**
     * Turns each node into an owner and path pair, encodes the list into one string and posts it
     * with the caller's ids. A null fileItems list throws at size(); an empty list still sends an
     * encoded empty list. The returned Subscription lets the caller cancel the request.
     */
    public Subscription getNodeDetails(ResultCallback<NodeListResponse> callback, final String qid, final String localXid, List<NodeModel> fileItems) {
        List<OwnerPath> ownerPaths = new ArrayList<>(fileItems.size());
        for (NodeModel item : fileItems) {
            ownerPaths.add(new OwnerPath(item.ownerQid, item.filePath));
        }
        String toBeUsed = ConfigCodec.encode(ownerPaths, false);

        Observable<NodeListResponse> call = fileApi.getAllNodeByPath(qid, localXid, toBeUsed);
        // nodes without an owner belong to the requesting user
        Observable<NodeListResponse> tmp = call.doOnNext(new Action1<NodeListResponse>() {
            @Override
            public void call(NodeListResponse nodeListResponse) {
                if (nodeListResponse.errorCode == 0 && nodeListResponse.nodes != null) {
                    for (NodeModel n : nodeListResponse.nodes) {
                        if (n.ownerQid == null)
                            n.ownerQid = qid;
                    }

                }
            }
        });
        return RxUtils.subscribeWithCallback(tmp, callback);
    }

    public void getAudioOutput(ResultCallback<AudioFileResponse> callback, String path, String owner) {
        Observable<AudioFileResponse> call = fileApi.getAudioOutputUrl(path, owner);
        RxUtils.subscribeWithCallback(call, callback);
    }

    public void getAuthentication(ResultCallback<AuthenticationInfo> callback) {
        Observable<AuthenticationInfo> call = getAuthApi().getAuthentication();
        RxUtils.subscribeWithCallback(call, callback);
    }

    public Observable<UrlsResponse> getThumbnails(String paths, String owners, String size) {
        return fileApi.getThumbByPath(paths, owners, size);
    }

    public void getPlayUrl(ResultCallback<VideoUrlsResponse> callback, String path, String ownerQid) {
        // Passes "1" in the safebox field, marking the play URL request as a safe box file.
        Observable<VideoUrlsResponse> call = fileApi.getPlayUrlByPath(path, ownerQid, "1");
        RxUtils.subscribeWithCallback(call, callback);
    }

    public void checkPasswordSet(ResultCallback<BooleanResponse> callback) {
        Observable<BooleanResponse> call = getAuthApi().isSetPass();
        RxUtils.subscribeWithCallback(call, callback);
    }

    /**
     * Unlike checkPassword, this returns a composed Observable instead of taking a callback.
     */
    public Observable<BooleanResponse> changePassword(String oldPwd, String newPwd) {
        Observable<BooleanResponse> call = getAuthApi().changePass(oldPwd, newPwd);
        return call.compose(RxUtils.transformerFor(BooleanResponse.class));
    }

    public Observable<NetResponse> moveToSafeBox(String paths, String dir) {
        Observable<NetResponse> call = getFileApi().transportToSafeBox(paths, dir);
        return call.compose(RxUtils.transformerFor(NetResponse.class));
    }

    public Observable<NetResponse> moveFromSafeBox(String paths, String dir) {
        Observable<NetResponse> call = getFileApi().transportFromSafeBox(paths, dir);
        return call.compose(RxUtils.transformerFor(NetResponse.class));
    }

    public void openSafeBox(ResultCallback<BooleanResponse> callback) {
        Observable<BooleanResponse> call = getAuthApi().openSafeBox();
        RxUtils.subscribeWithCallback(call, callback);
    }
}
