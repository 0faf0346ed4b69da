package app.config;

import app.net.api.BaseApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.net.convert.GsonConverterFactory;
import app.net.call.Retrofit;
import app.cloud.client.sdk.net.call.http.path.ApiPath;
import app.cloud.client.sdk.net.call.http.support.adapter.CallAdapterFactory;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import app.common.network.JsonObjectResponse;

import h.u;

import rx.Observable;

public final class ConfigApi extends BaseApiClient {

    public interface ConfigApiHolder {
        ConfigApi instance = new ConfigApi();
    }

    public RequestInterceptor api;

    public ConfigService configService;

    @Override
    public void initRetrofit(String baseUrl, u newClient) {
        Retrofit.Builder builder = retrofitBuilder;
        builder.client(buildHttpClient(newClient));
        builder.addConverterFactory(GsonConverterFactory.createDefault());
        builder.baseUrl(baseUrl);
        builder.addCallAdapterFactory(CallAdapterFactory.createDefault());
        retrofit = builder.build();
    }

    public ConfigApi() {
        api = new RequestInterceptor();
        initRetrofit("https://api.cloud.example/", api);
        configService = createProxy(ConfigService.class);
    }

    public static ConfigService getConfigService() {
        return ConfigApiHolder.instance.configService;
    }

    public static void fetchConfig(ResultCallback<JsonObjectResponse> callback) {
        RxUtils.subscribeWithCallback(getConfigService().fetchSysConfig(), callback);
    }

    public interface ConfigService {
        @ApiPath("intf.php?method=User.getSysConfig")
        Observable<JsonObjectResponse> fetchSysConfig();
    }
}
