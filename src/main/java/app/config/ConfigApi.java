/*
 * Retrofit client for the system-config endpoint. The holder interface creates a single instance
 * on first access. Its constructor puts a RequestInterceptor into the HTTP client, adds Gson
 * conversion and RxJava adapters, and builds the ConfigService proxy. fetchConfig subscribes to
 * that service's observable and reports to a ResultCallback.
 */
package app.config;

import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.net.convert.GsonConverterFactory;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import app.common.network.JsonObjectResponse;

import okhttp3.Interceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.POST;

import rx.Observable;

public final class ConfigApi extends DefaultApiClient {

    public interface ConfigApiHolder {
        ConfigApi instance = new ConfigApi();
    }

    public RequestInterceptor api;

    public ConfigService configService;

    @Override
    public void initRetrofit(String baseUrl, Interceptor newClient) {
        // The built instance goes into the inherited retrofit field; the constructor calls this
        // before createProxy.
        Retrofit.Builder builder = retrofitBuilder;
        builder.client(buildHttpClient(newClient));
        builder.addConverterFactory(GsonConverterFactory.createDefault());
        builder.baseUrl(baseUrl);
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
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
        // The request is a POST with no body; the JSON response reaches the callback.
        RxUtils.subscribeWithCallback(getConfigService().fetchSysConfig(), callback);
    }

    public interface ConfigService {
        @POST("intf.php?method=User.getSysConfig")
        Observable<JsonObjectResponse> fetchSysConfig();
    }
}
