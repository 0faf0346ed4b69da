package com.qihoo.cloudisk.config.system_cofig;

import com.qihoo.cloudisk.sdk.net.BaseHttpApi;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.model.JsonModel;
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor;
import com.qihoo.cloudisk.sdk.net.support.converter.e;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.h;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.adapter.rxjava.f;

import okhttp3.t;

import rx.Observable;

/**
 * 配置相关接口
 */
public final class CloudConfigApi extends BaseHttpApi {
    private ConfigService api;
    private HostInterceptor client = new HostInterceptor();

    /**
     * Built once, on first use of getApi, through ApiHolder.
     */
    private CloudConfigApi() {
        init("https://api.clouddisk.example/", client);
        api = createProxiedService(ConfigService.class);
    }

    private static ConfigService getApi() {
        return ApiHolder.instance.api;
    }

    @Override
    protected void init(String baseUrl, t client) {
        retrofit = retrofitBuilder
                .a(createOkHttpClient(client))
                .a(e.a())
                .a(baseUrl)
                .a(f.a())
                .a();
    }

    public interface ConfigService {
        /**
         * 获取系统配置
         */
        @h(a = "intf.php?method=User.getSysConfig")
        Observable<JsonModel> getSysConfig();
    }

    /**
     * The result arrives through callback.
     */
    public static void fetchSysConfig(ResultCallback<JsonModel> callback) {
        subscribeWithCallback(getApi().getSysConfig(), callback);
    }

    /**
     * Interface fields are implicitly static final, so instance is created when the holder is
     * first touched, not when CloudConfigApi loads.
     */
    private interface ApiHolder {
        CloudConfigApi instance = new CloudConfigApi();
    }
}
