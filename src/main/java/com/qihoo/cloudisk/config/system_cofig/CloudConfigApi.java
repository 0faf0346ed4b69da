/*
 * Retrofit client for the system-config endpoint. A single instance is created lazily through
 * ApiHolder. Its constructor builds Retrofit via init and then the ConfigService proxy.
 * fetchSysConfig subscribes to the service's Observable and reports through a ResultCallback.
 */
package com.qihoo.cloudisk.config.system_cofig;

import com.qihoo.cloudisk.sdk.net.RetrofitApi;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.model.JsonModel;
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor;
import com.qihoo.cloudisk.sdk.net.support.converter.GsonConverterFactory;

import okhttp3.Interceptor;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;

import rx.Observable;

/**
 * 配置相关接口
 */
public final class CloudConfigApi extends RetrofitApi {
    private ConfigService api;
    private HostInterceptor client = new HostInterceptor();

    /**
     * init must run before createProxiedService, since the proxy is created from the retrofit
     * field that init assigns.
     */
    private CloudConfigApi() {
        init("https://api.clouddisk.example/", client);
        api = createProxiedService(ConfigService.class);
    }

    private static ConfigService getApi() {
        return ApiHolder.instance.api;
    }

    @Override
    protected void init(String baseUrl, Interceptor client) {
        retrofit = retrofitBuilder
                .client(createOkHttpClient(client))
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public interface ConfigService {
        /**
         * 获取系统配置
         */
        @GET("intf.php?method=User.getSysConfig")
        Observable<JsonModel> getSysConfig();
    }

    public static void fetchSysConfig(ResultCallback<JsonModel> callback) {
        subscribeWithCallback(getApi().getSysConfig(), callback);
    }

    /**
     * Interface constants are initialized on first access, so the constructor runs only when
     * getApi first reads instance.
     */
    private interface ApiHolder {
        CloudConfigApi instance = new CloudConfigApi();
    }
}
