/*
 * Lazily built singleton that sets up a RetrofitApi base on a fixed HTTPS host and makes one call
 * that fetches the update model. checkUpdate subscribes to the service's Observable and passes the
 * outcome to the given ResultCallback.
 */
package com.qihoo.cloudisk.function.set.check_update.network;

import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.RetrofitApi;

import okhttp3.t;
import okhttp3.w;
import rx.Observable;

public class UpdateApiClient extends RetrofitApi {
    private static UpdateApiClient instance;
    private UpdateInfoService service;

    public String host = "update.example";

    private UpdateApiClient() {
        // host is read here in the constructor, so changing the public field later does not change
        // the base address already passed to init.
        String address = "https://" + host + "/";
        init(address, null);
        service = createProxiedService(UpdateInfoService.class);
    }

    public static UpdateApiClient getInstance() {
        if (instance == null) {
            instance = new UpdateApiClient();
        }
        return instance;
    }

    public void checkUpdate(int checkMode, ResultCallback<UpdateInfoModel> callback) {
        Observable<UpdateInfoModel> infoModelObservable = service.fetchUpdateInfo();
        subscribeWithCallback(infoModelObservable, callback);
    }

    @Override
    protected w createOkHttpClient(t headerInterceptor) {
        w.a builder = new w.a();
        return builder.a();
    }
}
